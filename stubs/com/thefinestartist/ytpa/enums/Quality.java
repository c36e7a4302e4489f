// Stand-in for ytpa's Quality (com.thefinestartist.ytpa.enums): the YouTube thumbnail sizes.
package com.thefinestartist.ytpa.enums;

public enum Quality {
    DEFAULT("default"), MEDIUM("mqdefault"), HIGH("hqdefault"), STANDARD("sddefault"), MAXIMUM("maxresdefault");

    private final String fileName;

    Quality(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
