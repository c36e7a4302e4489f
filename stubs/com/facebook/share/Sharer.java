// Stand-in for the Facebook SDK's Sharer. SHARED records every content the stand-in ShareDialog and
// ShareApi have shared, in order (tests may read it).
package com.facebook.share;

import com.facebook.share.model.ShareContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Sharer {
    /** What was shared so far in this process (stand-in record). */
    List<ShareContent> SHARED = new CopyOnWriteArrayList<>();

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
