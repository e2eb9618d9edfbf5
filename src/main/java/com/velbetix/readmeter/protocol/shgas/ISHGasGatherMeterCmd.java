/*
 * Declares the accessors a gas gather command exposes for a statistics day and month, a
 * clear-value time array, a not-change-time switch and a static-date flag.
 */
package com.velbetix.readmeter.protocol.shgas;

public interface ISHGasGatherMeterCmd {
    public void setStaticDay(int day);

    public void setStaticMonth(int mon);

    public void setNotChangeTime(boolean notchange);

    public int getStaticDay();

    public int getStaticMonth();

    public boolean getNotChangeTime();

    public int[] getClearValueTime();

    public void setClearValueTime(int[] cleartime);

    public boolean isStaticDateFlag();

    public void setStaticDateFlag(boolean useYearAsStaticDate);
}
