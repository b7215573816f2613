/*
 * Gson model of a colour tab's list, parsed in one call by objectFromData from a JSON string. The
 * root holds one items object. That object carries tips, edit, preurl and nexturl as strings, plus
 * the list of scene positions and the colour cells. Each cell has an icon, a log, an r/g/b colour
 * object and a list of colour lists.
 */
package com.lorvotor.doll.gson;

import com.google.gson.Gson;

import java.util.List;

/**
 * a colour tab's list (the json its nexturl names): the layers it recolours (sences) and its colours
 */
public class ConfigColorFromData {
    private ItemsBean items;

    /**
     * Gson fills the private fields by name, so each field name must match its JSON key exactly.
     * Keys that are missing leave fields null or 0. An empty input gives null rather than an
     * exception.
     */
    public static ConfigColorFromData objectFromData(String str) {
        return new Gson().fromJson(str, ConfigColorFromData.class);
    }

    public ItemsBean getItems() {
        return items;
    }

    public static class ItemsBean {
        private String tips;
        /**
         * edit is a string here, so callers must compare or parse it themselves to use it as a
         * flag.
         */
        private String edit;
        private String preurl;
        private String nexturl;
        private List<Integer> sences;
        private List<ItemBean> item;

        public String getTips() {
            return tips;
        }

        public String getEdit() {
            return edit;
        }

        public String getPreurl() {
            return preurl;
        }

        public String getNexturl() {
            return nexturl;
        }

        public List<Integer> getSences() {
            return sences;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        /**
         * a colour cell: its image (log), the colour and the three colours of a gradient
         */
        public static class ItemBean {
            private String icon;
            private String log;
            private ColorBean color;
            private List<List<Integer>> colors;

            public String getIcon() {
                return icon;
            }

            public String getLog() {
                return log;
            }

            public ColorBean getColor() {
                return color;
            }

            public List<List<Integer>> getColors() {
                return colors;
            }

            /**
             * The channels are plain ints with no range check; a missing channel reads as 0.
             */
            public static class ColorBean {
                private int r;
                private int g;
                private int b;

                public int getR() {
                    return r;
                }

                public int getG() {
                    return g;
                }

                public int getB() {
                    return b;
                }
            }
        }
    }
}
