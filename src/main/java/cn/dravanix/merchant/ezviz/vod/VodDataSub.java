/*
 * Describes one playback segment as mutable fields: numeric start and end values, text start and
 * stop times, a duration and its display form, a title, a playing flag and the record-file object
 * from the videogo open API that the segment was built from.
 */
package cn.dravanix.merchant.ezviz.vod;

import com.videogo.openapi.bean.EZDeviceRecordFile;

public class VodDataSub {

  private String duration;
  private String durationDisplay;
  private long end;
  /**
   * Boxed and starting false, so setPlaying(null) makes getPlaying return null, and callers that
   * unbox it need a non-null value.
   */
  private Boolean playing = false;
  /**
   * Stays 0 until setStart is called, and end likewise stays 0 until setEnd.
   */
  private long start;
  private String startTime;
  private String stopTime;
  private String title;
  /**
   * Kept next to the display fields so the source record file can be fetched again through
   * getmEZDeviceRecordFile.
   */
  private EZDeviceRecordFile mEZDeviceRecordFile;

  public String getDuration () {
    return duration;
  }

  public String getDurationDisplay () {
    return durationDisplay;
  }

  public long getEnd () {
    return end;
  }

  public Boolean getPlaying () {
    return playing;
  }

  public long getStart () {
    return start;
  }

  public String getStartTime () {
    return startTime;
  }

  public String getStopTime () {
    return stopTime;
  }

  public String getTitle () {
    return title;
  }

  public void setDuration (String duration) {
    this.duration = duration;
  }

  public void setDurationDisplay (String durationDisplay) {
    this.durationDisplay = durationDisplay;
  }

  public void setEnd (long end) {
    this.end = end;
  }

  public void setPlaying (Boolean playing) {
    this.playing = playing;
  }

  public void setStart (long start) {
    this.start = start;
  }

  public void setStartTime (String startTime) {
    this.startTime = startTime;
  }

  public void setStopTime (String stopTime) {
    this.stopTime = stopTime;
  }

  public void setTitle (String title) {
    this.title = title;
  }

  public EZDeviceRecordFile getmEZDeviceRecordFile () {
    return mEZDeviceRecordFile;
  }

  public void setmEZDeviceRecordFile (EZDeviceRecordFile mEZDeviceRecordFile) {
    this.mEZDeviceRecordFile = mEZDeviceRecordFile;
  }
}
