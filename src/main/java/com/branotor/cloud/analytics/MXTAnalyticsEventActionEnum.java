/*
 * Lists analytics event actions, each carrying an integer code from 0 to 24 in declaration order,
 * which can be read as an int or as its decimal string.
 */
package com.branotor.cloud.analytics;

public enum MXTAnalyticsEventActionEnum {
    VCEventActionAdd(0),
    VCEventActionBrowse(1),
    VCEventActionDelete(2),
    VCEventActionDrag(3),
    VCEventActionExit(4),
    VCEventActionFail(5),
    VCEventActionPan(6),
    VCEventActionPlace(7),
    VCEventActionReplay(8),
    VCEventActionRotate(9),
    VCEventActionSelect(10),
    VCEventActionSucceed(11),
    VCEventActionZoom(12),
    VCEventActionSave(13),
    VCEventActionShare(14),
    VCEventActionEmail(15),
    VCEventActionTransport(16),
    VCEventActionView(17),
    VCEventActionDeselect(18),
    VCEventActionEdit(19),
    VCEventActionFinished(20),
    VCEventActionLoad(21),
    VCEventActionCreate(22),
    VCEventActionSearch(23),
    VCEventActionMove(24);

    private final int id;
    private int intValue;

    /**
     * Both fields take the same constructor argument, so getId and getIntValue always agree.
     */
    MXTAnalyticsEventActionEnum(int i) {
        this.id = i;
        this.intValue = i;
    }

    public final int getId() {
        return this.id;
    }

    public final int getIntValue() {
        return this.intValue;
    }

    /**
     * Returns the code as decimal text; for example, VCEventActionZoom gives "12".
     */
    public final String getStringValue() {
        return String.valueOf(this.intValue);
    }
}
