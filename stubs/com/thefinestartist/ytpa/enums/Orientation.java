// Stand-in for ytpa's Orientation (com.thefinestartist.ytpa.enums).
package com.thefinestartist.ytpa.enums;

public enum Orientation {
    AUTO, AUTO_START_WITH_LANDSCAPE, ONLY_LANDSCAPE, ONLY_PORTRAIT
}
