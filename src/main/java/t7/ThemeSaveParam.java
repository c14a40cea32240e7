/*
 * Gathers a new post's fields through setters, none of which can be read back. images joins
 * several addresses with commas into one string, and imageSizes travels alongside it. A post
 * without a video leaves the video fields null.
 */
package t7;

/**
 * 发布帖子：所在圈子、标题、正文、图片（“,”隔开）及其尺寸、视频地址、封面及其尺寸、文字类型
 */
public class ThemeSaveParam {
    private String circleId;
    private String title;
    private String content;
    private String images;
    private String imageSizes;
    private String videoUrl;
    private String videoCover;
    private String videoInfo;
    /**
     * An int, so a text type that is never set reads as 0 rather than null.
     */
    private int textType;

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setImageSizes(String imageSizes) {
        this.imageSizes = imageSizes;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }
}
