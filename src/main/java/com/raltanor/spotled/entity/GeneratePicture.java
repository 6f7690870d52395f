package com.raltanor.spotled.entity;

/**
 * AI picture request and answer. resolution is the value sent and resolutionStr its display text.
 * taskId is null until the server has started a task, so it is left out of the first request.
 */
public class GeneratePicture {

    private String text;
    private String style;
    private String resolution;
    private String resolutionStr;
    private Integer taskId;
    private ImageUrl[] imgUrls;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResolutionStr() {
        return resolutionStr;
    }

    public void setResolutionStr(String resolutionStr) {
        this.resolutionStr = resolutionStr;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public ImageUrl[] getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(ImageUrl[] imgUrls) {
        this.imgUrls = imgUrls;
    }
}
