// Stand-in for the Umeng share SDK (not served): a mini program share; its URL is the web page
// shown where mini programs can't be opened.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String webpageUrl) {
        super(webpageUrl);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
