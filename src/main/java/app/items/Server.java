/*
 * A server entry built by LoginSync, holding endpoint ports, marks and precomputed lowercase
 * search text, with a natural ordering used to sort the server list. compareServers ranks by
 * status first, then by whether all marks are connectable, then by load when the status is "ok".
 * After that it uses the display order of the first differing mark feature, then the server's own
 * order, and finally its id.
 */
package app.items;

import java.util.List;

import app.util.StringUtils;

public class Server implements Comparable {
  public String id;
  public String vsid;
  public String title;
  public String titleLower;
  public String comment;
  public String country;
  public String host;
  public String status;
  public int vpnPort;
  public int proxyPort;
  public int order;
  public String pingSecret;
  public List<Location> locations;
  public List<Mark> marks;
  public Mark firstFeatureMark;
  public String markText;
  public String searchText;
  public boolean fullLoad;

  @Override public int compareTo(Object another) {
    return compareServers((Server) another);
  }

  @Override
  public String toString() {
    return "server:" + id + "/" + title;
  }

  public String vpnUrl() {
    return "vpn://" + host + ":" + vpnPort + "/?pingSecret=" + pingSecret + "&id=" + id;
  }

  public String proxyUrl() {
    return "proxy://" + host + ":" + proxyPort + "/?pingSecret=" + pingSecret + "&id=" + id;
  }

  public int compareServers(Server another) {
    // A null or "ok" status ranks first, so "ok" against "down" gives -1. Two different non-ok
    // statuses compare alphabetically.
    if (!StringUtils.equals2(status, another.status)) {
      if (status == null || StringUtils.equals2(status, "ok")) return -1;
      if (another.status == null || StringUtils.equals2(another.status, "ok")) return 1;
      return status.compareTo(another.status);
    }

    int compareResult = 0;
    List<Mark> thisMarks = marks;
    List<Mark> anotherMarks = another.marks;
    int thisMarkCount = thisMarks.size();
    int anotherMarkCount = anotherMarks.size();

    boolean allThisConnectable = true;
    boolean allAnotherConnectable = true;
    MarkFeature firstDiffThisFeature = null;
    MarkFeature firstDiffAnotherFeature = null;
    boolean firstDiffFound = false;
    int markCount = Math.max(thisMarkCount, anotherMarkCount);
    // Walks both mark lists up to the longer length, treating a missing position as a null
    // feature. Features are compared by identity, since equal names map to the same shared
    // MarkFeature object.
    for (int i = 0; i < markCount; i++) {
      MarkFeature thisFeature = null;
      if (i < thisMarkCount) thisFeature = thisMarks.get(i).feature;
      MarkFeature anotherFeature = null;
      if (i < anotherMarkCount) anotherFeature = anotherMarks.get(i).feature;

      if (thisFeature != null && !thisFeature.connectable) allThisConnectable = false;
      if (anotherFeature != null && !anotherFeature.connectable) allAnotherConnectable = false;

      if (thisFeature != anotherFeature && !firstDiffFound) {
        firstDiffFound = true;
        firstDiffThisFeature = thisFeature;
        firstDiffAnotherFeature = anotherFeature;
      }
    }

    // A server whose marks are all connectable sorts before one with a non-connectable mark.
    // Statuses are equal at this point, so full load only decides between two "ok" servers, and a
    // fully loaded one goes later.
    if (allThisConnectable != allAnotherConnectable) {
      return allThisConnectable ? -1 : 1;
    } else if (StringUtils.equals2(status, "ok")) {
      if (fullLoad != another.fullLoad) {
        return fullLoad ? 1 : -1;
      }
    }

    if (firstDiffThisFeature != null && firstDiffAnotherFeature != null) {
      if (firstDiffThisFeature.displayOrder != firstDiffAnotherFeature.displayOrder) {
        int thisDO = firstDiffThisFeature.displayOrder;
        int anotherDO = firstDiffAnotherFeature.displayOrder;
        // Orders with the same sign sort ascending, so 2 against 5 gives -1. Otherwise the larger
        // value goes first: -3 against 4 puts 4 first, and 0 ranks ahead of a negative value.
        if ((thisDO > 0 && anotherDO > 0) || (thisDO < 0 && anotherDO < 0)) {
          compareResult = thisDO < anotherDO ? -1 : 1;
        }
        else {
          compareResult = thisDO > anotherDO ? -1 : 1;
        }
      }
    } else if (firstDiffThisFeature != null) {
      if (firstDiffThisFeature.displayOrder != 0) {
        compareResult = firstDiffThisFeature.displayOrder > 0 ? -1 : 1;
      }
    } else if (firstDiffAnotherFeature != null) {
      if (firstDiffAnotherFeature.displayOrder != 0) {
        compareResult = firstDiffAnotherFeature.displayOrder > 0 ? 1 : -1;
      }
    }

    if (compareResult == 0) {
      // The fallback is ascending order, then ascending id, which keeps the result stable when
      // everything else ties.
      compareResult = order - another.order;
      if (compareResult == 0) {
        compareResult = id.compareTo(another.id);
      }
    }
    return compareResult;
  }
}
