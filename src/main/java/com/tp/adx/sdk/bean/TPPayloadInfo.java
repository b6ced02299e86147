/*
 * Mirrors the exchange's JSON bid response so that Gson can fill it. Gson sets the private fields
 * by reflection, so each field name must equal its JSON key, and a missing key leaves null, or 0
 * for an int. Getters only read. The loader takes seatbid's first entry, then its bidcn, whose ad,
 * action and tracker lists describe one creative. Every class implements Serializable, as
 * serializing the whole tree requires of each nested type.
 */
package com.tp.adx.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The exchange's bid response (the payload), as Gson reads it. Field names follow the JSON.
 */
public class TPPayloadInfo implements Serializable {
    /**
     * Only the first entry is read by InnerFullScreenMgr.
     */
    private List<SeatBid> seatbid;
    /**
     * Extra settings beside the bids, read for the splash click configuration.
     */
    private Ext ext;

    public List<SeatBid> getSeatbid() {
        return seatbid;
    }

    public Ext getExt() {
        return ext;
    }

    public static class SeatBid implements Serializable {
        /**
         * Null when the seat bid carries no bidcn key. The loader then reports code 1001.
         */
        private BidCn bidcn;

        public BidCn getBidcn() {
            return bidcn;
        }

        public static class BidCn implements Serializable {
            /**
             * Null means no creative. The loader reports this as 1100, no fill.
             */
            private Ad ad;
            /**
             * Where a click leads. Which URL applies depends on interact_type.
             */
            private Action action;
            /**
             * App details shown for download ads.
             */
            private Downloadapp downloadapp;
            /** 2 web page, 3 download, 4 deeplink, 5 WeChat mini program, 6 scheme. */
            private int interact_type;
            /**
             * Tracking URLs to hit when the ad is shown. Like every tracker list here, it is null
             * when the key is absent.
             */
            private List<String> imp_trackers;
            /**
             * Tracking URLs to hit on a click.
             */
            private List<String> click_trackers;
            /**
             * The dp lists pair a start and a success event for a deeplink attempt.
             */
            private List<String> dp_start_trackers;
            private List<String> dp_success_trackers;
            /**
             * The mini lists pair a start and a success event for opening a mini program.
             */
            private List<String> mini_start_trackers;
            private List<String> mini_success_trackers;
            /**
             * Tracking URLs for the start and the end of an app download.
             */
            private List<String> download_start_trackers;
            private List<String> download_end_trackers;

            public Ad getAd() {
                return ad;
            }

            public Action getAction() {
                return action;
            }

            public Downloadapp getDownloadapp() {
                return downloadapp;
            }

            public int getInteract_type() {
                return interact_type;
            }

            public List<String> getImp_trackers() {
                return imp_trackers;
            }

            public List<String> getClick_trackers() {
                return click_trackers;
            }

            public List<String> getDp_start_trackers() {
                return dp_start_trackers;
            }

            public List<String> getDp_success_trackers() {
                return dp_success_trackers;
            }

            public List<String> getMini_start_trackers() {
                return mini_start_trackers;
            }

            public List<String> getMini_success_trackers() {
                return mini_success_trackers;
            }

            public List<String> getDownload_start_trackers() {
                return download_start_trackers;
            }

            public List<String> getDownload_end_trackers() {
                return download_end_trackers;
            }

            public static class Ad implements Serializable {
                /** 2 video; 1 and 4 image. */
                private int adtype;
                private String title;
                private String desc;
                private String cta;
                private List<Images> images;
                private Images logo;
                /**
                 * Null for an ad with no video. TPInnerMediaView then posts a failure.
                 */
                private Video video;

                public int getAdtype() {
                    return adtype;
                }

                public String getTitle() {
                    return title;
                }

                public String getDesc() {
                    return desc;
                }

                public String getCta() {
                    return cta;
                }

                public List<Images> getImages() {
                    return images;
                }

                public Images getLogo() {
                    return logo;
                }

                public Video getVideo() {
                    return video;
                }

                public static class Images implements Serializable {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }

                public static class Video implements Serializable {
                    /**
                     * The address of the video file. TPInnerMediaView looks up its cached copy by
                     * this exact string.
                     */
                    private String url;
                    /** Fetched as playback passes each percent (0, 25, 50, 75, 100). */
                    private List<ProgressTracker> progress_trackers;

                    public String getUrl() {
                        return url;
                    }

                    public List<ProgressTracker> getProgress_trackers() {
                        return progress_trackers;
                    }

                    public static class ProgressTracker implements Serializable {
                        /**
                         * One of the percent values listed above. It is 0 when the key is absent,
                         * which reads the same as an explicit 0.
                         */
                        private int percent;
                        private String url;

                        public int getPercent() {
                            return percent;
                        }

                        public String getUrl() {
                            return url;
                        }
                    }
                }
            }

            public static class Action implements Serializable {
                /**
                 * The action fields hold a target for each interaction type. Any of them can be
                 * null when the bid does not use that kind of action.
                 */
                private String landingpage_url;
                private String deeplink_url;
                private String app_download_url;
                private String quick_app_url;
                private String wxoid;
                private String wxp;

                public String getLandingpage_url() {
                    return landingpage_url;
                }

                public String getDeeplink_url() {
                    return deeplink_url;
                }

                public String getApp_download_url() {
                    return app_download_url;
                }

                public String getQuick_app_url() {
                    return quick_app_url;
                }

                public String getWxoid() {
                    return wxoid;
                }

                public String getWxp() {
                    return wxp;
                }
            }

            public static class Downloadapp implements Serializable {
                private String app_icon;
                private String app_name;
                private String app_intro;

                public String getApp_icon() {
                    return app_icon;
                }

                public String getApp_name() {
                    return app_name;
                }

                public String getApp_intro() {
                    return app_intro;
                }
            }
        }
    }

    public static class Ext implements Serializable {
        private CnSplashConfig cn_splash_config;

        public CnSplashConfig getCn_splash_config() {
            return cn_splash_config;
        }

        public static class CnSplashConfig implements Serializable {
            /** 1 tap, 2 swing, 3 slide. */
            private int click_type;
            /** 2: the whole ad area takes a click. */
            private int click_area;
            /**
             * Read as the raw number from the payload. No unit is applied here.
             */
            private int slide_up_distance;

            public int getClick_type() {
                return click_type;
            }

            public int getClick_area() {
                return click_area;
            }

            public int getSlide_up_distance() {
                return slide_up_distance;
            }
        }
    }
}
