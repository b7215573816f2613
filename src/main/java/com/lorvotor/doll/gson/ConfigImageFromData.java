/*
 * Gson model of a tab's piece list: a root delete flag and a list of pieces. Each piece has log
 * and icon strings, an int tips, a lock flag, a colour list and nested sub-pieces that carry icon,
 * tips and edit. objectFromData parses the whole tree from one JSON string.
 */
package com.lorvotor.doll.gson;

import com.google.gson.Gson;

import java.util.List;

/**
 * a tab's piece list (the json its nexturl names)
 */
public class ConfigImageFromData {
    private boolean delete;
    private List<ItemsBean> items;

    public static ConfigImageFromData objectFromData(String str) {
        return new Gson().fromJson(str, ConfigImageFromData.class);
    }

    public boolean isDelete() {
        return delete;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * a piece: thumbnail (log), layer image (icon), layer (tips), its colour, lock, and sub-pieces
     */
    public static class ItemsBean {
        private String log;
        private String icon;
        private int tips;
        /**
         * Gson matches the JSON key islock exactly; when the key is absent the piece reads as
         * unlocked (false).
         */
        private boolean islock;
        private List<Integer> color;
        private List<ItemBean> item;

        public String getLog() {
            return log;
        }

        public String getIcon() {
            return icon;
        }

        public int getTips() {
            return tips;
        }

        public boolean getIslock() {
            return islock;
        }

        public List<Integer> getColor() {
            return color;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        /**
         * Sub-pieces carry no colour or lock of their own in this model.
         */
        public static class ItemBean {
            private String icon;
            private int tips;
            private boolean edit;

            public String getIcon() {
                return icon;
            }

            public int getTips() {
                return tips;
            }

            public boolean isEdit() {
                return edit;
            }
        }
    }
}
