package com.jaltetec.qcutil;

/**
 * An interface for objects which receive the progress and the status of something.
 * It can also be used to display the progress of a task to the user.
 */
public interface Progressable {

    /**
     * Sets the current progress in percent.
     * 
     * @param percent The current progress in percent.
     */
    public void setProgressPercent(float percent);

    /**
     * Sets the current status of the progress.
     * The status is a small message about the progress.
     * 
     * @param status The current status of the progress.
     */
    public void setProgressStatus(String status);

}
