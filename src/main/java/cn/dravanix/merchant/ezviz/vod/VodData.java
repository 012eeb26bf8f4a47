/*
 * Holds a title and a list of VodDataSub entries as plain mutable fields.
 */
package cn.dravanix.merchant.ezviz.vod;

import java.util.ArrayList;
import java.util.List;

public class VodData {

  public VodData (String title, List<VodDataSub> subItems) {
    this.title = title;
    this.subItems = subItems;
  }

  private String title;
  /**
   * The only constructor always replaces this default list, so passing null leaves it null, and
   * getSubItems returns this same list rather than a copy.
   */
  private List<VodDataSub> subItems = new ArrayList<>();

  public List<VodDataSub> getSubItems () {
    return subItems;
  }

  public String getTitle () {
    return title;
  }

  public void setSubItems (List<VodDataSub> subItems) {
    this.subItems = subItems;
  }

  public void setTitle (String title) {
    this.title = title;
  }
}
