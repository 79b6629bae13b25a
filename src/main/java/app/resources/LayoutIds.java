package app.resources;

import com.sehatkahani.corp.app.R;

/**
 * Layout identifiers that the app.* classes use.
 */
public final class LayoutIds {
  public static final int vh_pagination = R.layout.vh_pagination;
}
