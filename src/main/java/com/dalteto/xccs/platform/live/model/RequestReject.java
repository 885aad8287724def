/*
 * Reject request: an approval request plus the current flow node, the node to return to, and a
 * flag for going straight back to the start.
 */
package com.dalteto.xccs.platform.live.model;

/**
 * 拒绝
 */
public class RequestReject extends RequestApprove{
    //当前运行流 ID
    int CurrentRuntFlowId;
    //拒回节点
    int GoToRuntFlowId;
    //是否直接回到发起节点
    boolean IsStartOver;

    public int getCurrentRuntFlowId() {
        return CurrentRuntFlowId;
    }

    public void setCurrentRuntFlowId(int currentRuntFlowId) {
        CurrentRuntFlowId = currentRuntFlowId;
    }

    public int getGoToRuntFlowId() {
        return GoToRuntFlowId;
    }

    public void setGoToRuntFlowId(int goToRuntFlowId) {
        GoToRuntFlowId = goToRuntFlowId;
    }

    /**
     * The accessors are named isStartOver and setStartOver, so bean tools see the property as
     * startOver.
     */
    public boolean isStartOver() {
        return IsStartOver;
    }

    public void setStartOver(boolean startOver) {
        IsStartOver = startOver;
    }
}
