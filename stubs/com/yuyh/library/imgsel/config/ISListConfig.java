// A small working replacement for yuyh's image selector ISListConfig: the picker's settings, passed to
// ISListActivity in its Intent. The picker picks one image (the callers' multiSelect(false)) and offers no
// camera tile, so multiSelect, rememberSelected, maxNum and needCamera are kept but not acted on.
package com.yuyh.library.imgsel.config;

import java.io.Serializable;

public class ISListConfig implements Serializable {
    public boolean multiSelect;
    public boolean rememberSelected;
    public int btnBgColor;
    public int btnTextColor;
    public int statusBarColor;
    public String title;
    public int titleColor;
    public int titleBgColor;
    public String allImagesText;
    public int aspectX, aspectY, outputX, outputY;
    public boolean needCrop;
    public boolean needCamera;
    public int maxNum;

    public static class Builder {
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            config.rememberSelected = rememberSelected;
            return this;
        }

        public Builder btnBgColor(int color) {
            config.btnBgColor = color;
            return this;
        }

        public Builder btnTextColor(int color) {
            config.btnTextColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            config.titleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder allImagesText(String text) {
            config.allImagesText = text;
            return this;
        }

        /** outputX and outputY are the width and height of the cropped image */
        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            config.needCamera = needCamera;
            return this;
        }

        public Builder maxNum(int maxNum) {
            config.maxNum = maxNum;
            return this;
        }

        public ISListConfig build() {
            return config;
        }
    }
}
