/*
 * Gson model of a tab configuration file, read in one call by objectFromData. Its items object
 * carries two single scene positions, three integer lists of scene positions, the default pieces
 * (def) and the tabs (item). A default piece names its tab by a string and carries an icon, a
 * colour, a layer number and sub-pieces with their own icon, colour and layer. Tabs keep every
 * value, including tips, edit and delete, as strings.
 */
package com.lorvotor.doll.gson;

import com.google.gson.Gson;

import java.util.List;

/**
 * assets/xml/config1.json, config2.json: the tabs, the default pieces and the scene settings
 */
public class ConfigTabFromData {
    private ItemsBean items;

    public static ConfigTabFromData objectFromData(String str) {
        return new Gson().fromJson(str, ConfigTabFromData.class);
    }

    public ItemsBean getItems() {
        return items;
    }

    public static class ItemsBean {
        /**
         * These are read as ints, so a missing key reads as 0, the same as a key set to 0.
         */
        private int sencePosYanBai;
        private int sencePosYanZhu;
        /**
         * These three lists stay null when their keys are absent, so callers must check them
         * before iterating.
         */
        private List<Integer> sencePosAndColoursImage;
        private List<Integer> listFairbChange;
        private List<Integer> listFairbChangeHsb;
        private List<DefBean> def;
        private List<ItemBeanX> item;

        public int getSencePosYanBai() {
            return sencePosYanBai;
        }

        public int getSencePosYanZhu() {
            return sencePosYanZhu;
        }

        public List<Integer> getSencePosAndColoursImage() {
            return sencePosAndColoursImage;
        }

        public List<Integer> getListFairbChange() {
            return listFairbChange;
        }

        public List<Integer> getListFairbChangeHsb() {
            return listFairbChangeHsb;
        }

        public List<DefBean> getDef() {
            return def;
        }

        public List<ItemBeanX> getItem() {
            return item;
        }

        /**
         * a default piece: the tab it belongs to, its image, colour and layer, and its sub-pieces
         */
        public static class DefBean {
            /**
             * tab is a string key, not an index into the item list, so a caller must match it
             * against a tab itself.
             */
            private String tab;
            private String icon;
            private List<Integer> color;
            private int tips;
            private List<ItemBean> item;

            public String getTab() {
                return tab;
            }

            public String getIcon() {
                return icon;
            }

            public List<Integer> getColor() {
                return color;
            }

            public int getTips() {
                return tips;
            }

            public List<ItemBean> getItem() {
                return item;
            }

            public static class ItemBean {
                private String icon;
                private List<Integer> color;
                private int tips;

                public String getIcon() {
                    return icon;
                }

                public List<Integer> getColor() {
                    return color;
                }

                public int getTips() {
                    return tips;
                }
            }
        }

        /**
         * a tab: its icon, the list it opens and its layer (tips: 0 background, below 0 colours)
         */
        public static class ItemBeanX {
            private String title;
            private String icon;
            private String log;
            private String nexturl;
            private String edit;
            private String delete;
            /**
             * This is a string, although DefBean.tips is an int. The 0 and negative values
             * described above therefore reach callers as text, and must be parsed, for example
             * with Integer.parseInt, which throws on null or on non-numbers.
             */
            private String tips;

            public String getTitle() {
                return title;
            }

            public String getIcon() {
                return icon;
            }

            public String getLog() {
                return log;
            }

            public String getNexturl() {
                return nexturl;
            }

            public String getEdit() {
                return edit;
            }

            public String getDelete() {
                return delete;
            }

            public String getTips() {
                return tips;
            }
        }
    }
}
