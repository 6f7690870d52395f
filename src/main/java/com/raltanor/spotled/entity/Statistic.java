/*
 * Serializable set of seven int counters: publishReply, receiveReply, receiveNice, unreadReply,
 * unreadNice, publishWorks and purchasedCount. Each getter and setter reads or writes its field
 * directly, so every count starts at zero and accepts any int, negative values included.
 */
package com.raltanor.spotled.entity;

import java.io.Serializable;

public class Statistic implements Serializable {

    private int publishReply;
    private int receiveReply;
    private int receiveNice;
    /**
     * unreadReply and unreadNice are stored apart from receiveReply and receiveNice; setting one
     * pair leaves the other unchanged, so keeping unread counts within received counts is up to
     * callers.
     */
    private int unreadReply;
    private int unreadNice;

    /**
     * publishWorks and purchasedCount are independent of the reply counters above and of each
     * other.
     */
    private int publishWorks;
    private int purchasedCount;

    public int getPublishReply() {
        return publishReply;
    }

    public void setPublishReply(int publishReply) {
        this.publishReply = publishReply;
    }

    public int getReceiveReply() {
        return receiveReply;
    }

    public void setReceiveReply(int receiveReply) {
        this.receiveReply = receiveReply;
    }

    public int getReceiveNice() {
        return receiveNice;
    }

    public void setReceiveNice(int receiveNice) {
        this.receiveNice = receiveNice;
    }

    public int getUnreadReply() {
        return unreadReply;
    }

    public void setUnreadReply(int unreadReply) {
        this.unreadReply = unreadReply;
    }

    public int getUnreadNice() {
        return unreadNice;
    }

    public void setUnreadNice(int unreadNice) {
        this.unreadNice = unreadNice;
    }

    public int getPublishWorks() {
        return publishWorks;
    }

    public void setPublishWorks(int publishWorks) {
        this.publishWorks = publishWorks;
    }

    public int getPurchasedCount() {
        return purchasedCount;
    }

    public void setPurchasedCount(int purchasedCount) {
        this.purchasedCount = purchasedCount;
    }
}
