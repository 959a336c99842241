package com.zalrelin.ui.view.calendar.month;

import java.util.Date;

/**
 * Interface that is used to decorate the day cell. This is where you can make stylistic choices to
 * how the cell looks by setting: text size, typeface, styles, colors etc.
 */
public interface CalendarCellDecorator {

  /**
   * Called with each cell and the date it shows.
   */
  void decorate(CalendarCellView cellView, Date date);
}
