/*
 * Records the course of one ad request. The constructor fixes the placement data, and adapters
 * report through the status methods, which append to a list that only grows. The latest failure
 * code and message and the bid price are kept alongside. The ad manager registers a BiddingResult
 * and later calls setBiddingWin to settle the bid.
 */
package com.brilavan.ad.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One ad request of the ad manager: the placement, and the status that each adapter report sets.
 */
public class ADParam {

    public enum Status {
        DATA_LOADED, LOAD_SUCCESS, LOAD_FAIL, BIDDING_LOADED, SHOW, CLICKED, OPEN_SUCCESS, OPEN_FAIL, CLOSED
    }

    public interface BiddingResult {
        void onWin();

        void onFail();
    }

    private final int id;
    private final String code;
    private final String type;
    private final boolean bidding;
    /**
     * Returned live by getExtraMap, so callers read and write this same map.
     */
    private final HashMap<String, Object> extraMap = new HashMap<>();
    private final List<Status> statusList = new ArrayList<>();
    /**
     * Stays 0 until biddingLoaded sets it.
     */
    private int ecpm;
    /**
     * Holds only the latest failure, from either loading or opening; later success statuses do not
     * clear it.
     */
    public String failCode;
    public String failMsg;
    /**
     * Must be registered through setBiddingResult before setBiddingWin runs.
     */
    private BiddingResult biddingResult;

    public ADParam(int id, String code, String type, boolean bidding) {
        this.id = id;
        this.code = code;
        this.type = type;
        this.bidding = bidding;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public boolean isBidding() {
        return bidding;
    }

    public int getEcpm() {
        return ecpm;
    }

    public HashMap<String, Object> getExtraMap() {
        return extraMap;
    }

    //每次上报的状态，最后一个是当前状态
    public List<Status> getStatusList() {
        return statusList;
    }

    public void onDataLoaded() {
        statusList.add(Status.DATA_LOADED);
    }

    public void setStatusLoadSuccess() {
        statusList.add(Status.LOAD_SUCCESS);
    }

    public void setStatusLoadFail(String code, String msg) {
        fail(Status.LOAD_FAIL, code, msg);
    }

    /**
     * Repeated calls keep only the latest price but append a status each time.
     */
    public void biddingLoaded(int ecpm) {
        this.ecpm = ecpm;
        statusList.add(Status.BIDDING_LOADED);
    }

    public void setBiddingResult(BiddingResult biddingResult) {
        this.biddingResult = biddingResult;
    }

    //竞价结束，由广告管理调用
    public void setBiddingWin(boolean win) {
        if (win) {
            biddingResult.onWin();
        } else {
            biddingResult.onFail();
        }
    }

    public void onADShow() {
        statusList.add(Status.SHOW);
    }

    public void onClicked() {
        statusList.add(Status.CLICKED);
    }

    public void openSuccess() {
        statusList.add(Status.OPEN_SUCCESS);
    }

    public void openFail(String code, String msg) {
        fail(Status.OPEN_FAIL, code, msg);
    }

    public void setStatusClosed() {
        statusList.add(Status.CLOSED);
    }

    /**
     * Stores the details before appending the status, so each failure adds an entry while the
     * fields keep the last one.
     */
    private void fail(Status status, String code, String msg) {
        failCode = code;
        failMsg = msg;
        statusList.add(status);
    }
}
