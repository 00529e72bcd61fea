package com.weltania.android.data;

import com.weltania.android.utils.BRShared;

import java.util.ArrayList;
import java.util.List;

public class BRLoginResult {
    /**
     * 实名认证：0 无需，1 可选，2 强制
     */
    private int identify;
    private boolean bindPhone;
    private boolean showTrumpets;
    private boolean showCover;
    private User user;
    private CoverData cover;
    private List<Notice> notices;
    private List<FloatItem> floatItems;

    public User getUser() {
        return user;
    }

    public boolean shouldBindIdentify() {
        return identify > 0;
    }

    public boolean mustBindIdentify() {
        return identify == 2;
    }

    public boolean shouldBindPhone() {
        return bindPhone;
    }

    public boolean showUserTrumpets() {
        return showTrumpets;
    }

    public boolean shouldShowCover() {
        return showCover && cover != null;
    }

    public CoverData getCover() {
        return cover;
    }

    /**
     * 未显示过的公告
     */
    public List<Notice> getNotices() {
        List<Notice> list = new ArrayList<>();
        if (notices != null) {
            for (Notice notice : notices) {
                if (!BRShared.getInstance().isShownNotice(notice.getId())) {
                    list.add(notice);
                }
            }
        }
        return list;
    }

    public List<FloatItem> getFloatItems() {
        return floatItems;
    }

    @Override
    public String toString() {
        return "BRLoginResult{" +
                "identify=" + identify +
                ", bindPhone=" + bindPhone +
                ", showTrumpets=" + showTrumpets +
                ", showCover=" + showCover +
                ", user=" + user +
                '}';
    }

    public static class User {
        private String userId;
        private String userToken;
        private String account;
        private String gameToken;
        private BRTrumpet trumpet;

        public String getUserId() {
            return userId;
        }

        public String getUserToken() {
            return userToken;
        }

        public String getAccount() {
            return account;
        }

        public String getGameToken() {
            return gameToken;
        }

        public BRTrumpet getTrumpet() {
            return trumpet;
        }

        public void setTrumpet(BRTrumpet trumpet) {
            this.trumpet = trumpet;
        }

        @Override
        public String toString() {
            return "User{" +
                    "userId='" + userId + '\'' +
                    ", account='" + account + '\'' +
                    ", trumpet=" + trumpet +
                    '}';
        }
    }

    public static class Notice {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class CoverData {
        private String cover;
        private String url;
        private boolean event;

        public String getCover() {
            return cover;
        }

        public String getUrl() {
            return url;
        }

        public boolean hasEvent() {
            return event;
        }
    }

    public static class FloatItem {
        private String name;
        private String normal;
        private String active;
        private String url;

        public String getName() {
            return name;
        }

        public String getNormal() {
            return normal;
        }

        public String getActive() {
            return active;
        }

        public String getUrl() {
            return url;
        }
    }
}
