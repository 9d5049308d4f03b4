/*
 * Renders chart axes, grid lines and labels onto an offscreen bitmap from a list of data points.
 * renderChart sorts the points by timestamp, may trim them to a recent period, resolves the axis
 * types from the x and y templates, builds axis labels and pairs each y label with a pixel row,
 * then draws both axes. drawGrid reads the labels, rows and canvas that renderChart left in
 * fields, so it must run afterwards. timeToX and valueToY map timestamps and values to pixels from
 * that shared state. width, height, chartType, colours and text size are never assigned here and
 * must be set before renderChart.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Pair;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class GraphRenderer  {

	  //#######################################
	  //					 Constants
	  //#######################################
	  private static final String TAG = GraphRenderer.class.getSimpleName();

	  //#######################################
	  //					 Fields
	  //#######################################
	  private final double[] yScaleSteps = new double[] {1, 2, 5, 10, 20, 50, 100, 200, 300, 500, 1000, 1250, 1500, 1750, 2000, 2500, 3000, 4000, 5000, 10000, 15000, 20000, 25000, 30000, 35000, 40000, 45000, 50000};
	  int axisGap;
	  /**
	   * X pixel of the left axis, half of leftMargin; timeToX maps the last x label here.
	   */
	  protected float plotLeft;
	  /**
	   * Right end of the plot, width minus half of leftMargin, matching where the bottom axis and
	   * grid lines end.
	   */
	  protected float plotRight;
	  /**
	   * Set by renderChart to 15 percent of width, truncated; half lies left of the plot and half
	   * right of it.
	   */
	  int leftMargin;
	  /**
	   * Set by renderChart to 25 percent of height, truncated; the plot runs from half of it below
	   * the top to half of it above the bottom.
	   */
	  int bottomMargin;
	  /**
	   * Pairs each placed y label with its pixel row, top row first; rebuilt by renderChart and
	   * searched by valueToY.
	   */
	  List<Pair<Object, Float>> yPositions;
	  /**
	   * Replaced by renderChart with the sorted, period-filtered list; the list passed in is
	   * itself sorted in place first.
	   */
	  List<DataPoint> data;
	  /**
	   * Y labels from buildAxisValues; on numeric axes these are Integers from highest to lowest.
	   */
	  private List<Object> yLabels;
	  private List<Object> yLabelsAlt;
	  /**
	   * X labels as formatted date or time strings; timeToX spans the range between the first and
	   * the last.
	   */
	  private List<Object> xLabels;
	  private List<Object> xLabelsAlt;
	  int tickCount;
	  int rowCount;
	  int columnCount;
	  /**
	   * Bitmap width in pixels; Bitmap.createBitmap throws IllegalArgumentException unless width
	   * and height are both positive.
	   */
	  int width;
	  int height;
	  /**
	   * Compared with TimeRange constants, and chartType - 1 indexes Conf.periodIndexMap, so it
	   * must be at least 1 and within that array.
	   */
	  int chartType;
	  ValueType xType;  //type of the x-axis
	  private ValueType yType;  //type of the y-axis
	  int backgroundColor;
	  int lineColor;
	  int labelColor;
	  /**
	   * Text size in pixels for grid labels; drawGrid shifts each y label down by half of it to
	   * centre it on its line.
	   */
	  float labelTextSize;
	  boolean isTimeAxis;
	  boolean isSorted;
	  /**
	   * True only when at least one point survives the period filter in renderChart.
	   */
	  boolean hasData;
	  boolean initialized;
	  int stepCount;
	  int gridPadding;
	  int maxValue;
	  /**
	   * Created anew at width by height on every renderChart call, so earlier drawing is
	   * discarded.
	   */
	  Bitmap bitmap;
	  /**
	   * drawGrid uses its display metrics to turn the 10dp gap under the bottom axis into pixels.
	   */
	  protected Context context;
	  /**
	   * Its "type" attribute is matched against ValueType names in resolveTypes, and only when
	   * xTemplate is also set.
	   */
	  TemplateElement yTemplate; //y-axis template
	  TemplateElement xTemplate; //x-axis template
	  /**
	   * Draws into bitmap; null until renderChart runs, so drawGrid must follow renderChart.
	   */
	  Canvas canvas;

	  /**
	   * Only stores the arguments; the data list is kept, not copied, and renderChart later sorts
	   * it in place.
	   */
	  public GraphRenderer(final Context context, final List<DataPoint> someData, final TemplateElement someXTemplate,
			  final TemplateElement someYTemplate) {
	    super();
	    this.context = context;
	    xTemplate = someXTemplate;
	    yTemplate = someYTemplate;
	    data = someData;
	  }


	  //#######################################
	  //					 Methods
	  //#######################################
	  /** Returns the distinct values of the passed list. */
	  private static List<Object> distinct(final List<DataPoint> someData) {
	    // Keeps first occurrences in order. Values are compared with equals. Cost grows with the
	    // square of the list size.
	    final List<Object> list = new ArrayList<Object>();
	    for (int i = 0; i < someData.size(); i++) {
	      // Collects value strings, not labels or timestamps, so a TEXT axis has one entry per
	      // distinct value.
	      if (!list.contains(someData.get(i).value)) {
	        list.add(someData.get(i).value);
	      }
	    }

	    return list;
	  }

	  /** Filters a list of data for the passed period. */
	  private static List<DataPoint> filterByPeriod(final List<DataPoint> someData, final int aPeriod) {
	    // Expects someData sorted oldest first, as renderChart leaves it; the walk goes from the
	    // newest point backwards and the first parsable point becomes the anchor.
	    boolean isStarted = false;
	    final List<DataPoint> filteredData = new ArrayList<DataPoint>();
	    final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
	    final Calendar currentDate = Calendar.getInstance();
	    final Calendar previousDate = Calendar.getInstance();
	    // Cutoff: the anchor's timestamp moved back by the period; for any other period it stays
	    // at the anchor.
	    final Calendar dateFilter = Calendar.getInstance();
		DataPoint chartData = null;
	    for (int i = someData.size() - 1; i >= 0; i--) {
	      try {
	        chartData = someData.get(i);
	        if (!isStarted) {
	          // A timestamp that fails to parse drops that point; if it is the newest, the next
	          // earlier point becomes the anchor instead.
	          previousDate.setTime(dateTimeFormat.parse(chartData.timestamp));
	          currentDate.setTime(dateTimeFormat.parse(chartData.timestamp));
	          dateFilter.setTime(dateTimeFormat.parse(chartData.timestamp));
	          if (aPeriod == TimeRange.SIX_MONTHS) {
	            dateFilter.add(Calendar.MONTH, -6);
	          } else if (aPeriod == TimeRange.MONTH) {
	            dateFilter.add(Calendar.MONTH, -1);
	          } else if (aPeriod == TimeRange.YEAR) {
	            dateFilter.add(Calendar.YEAR, -1);
	          }

	          isStarted = true;
	          filteredData.add(chartData);
	        } else {
	          // Tests use previousDate, the later neighbour handled just before, not the current
	          // point. Example for MONTH, anchor on day 74, cutoff on day 46, earlier points on
	          // days 69, 51, 41 and 32: all five are kept, the one on day 32 because its neighbour
	          // on day 41 first reaches the cutoff, and the walk then stops.
	          if (aPeriod == TimeRange.YEAR) {
	            // Neighbour in a later year than the cutoff: the point is kept only while the
	            // neighbour's day of year is below the cutoff's, and this branch never stops the
	            // walk.
	            if (previousDate.get(Calendar.YEAR) > dateFilter.get(Calendar.YEAR)) {
	              if (previousDate.get(Calendar.DAY_OF_YEAR) < dateFilter.get(Calendar.DAY_OF_YEAR)) {
	                filteredData.add(chartData);
	              }
	            } else {
	              if (previousDate.get(Calendar.DAY_OF_YEAR) > dateFilter.get(Calendar.DAY_OF_YEAR)) {
	                filteredData.add(chartData);
	              } else {
	                filteredData.add(chartData);
	                break;
	              }
	            }
	          } else if (aPeriod == TimeRange.SIX_MONTHS || aPeriod == TimeRange.MONTH) {
	            if (previousDate.get(Calendar.YEAR) > dateFilter.get(Calendar.YEAR)) {
	              if (previousDate.get(Calendar.DAY_OF_YEAR) < dateFilter.get(Calendar.DAY_OF_YEAR)) {
	                filteredData.add(chartData);
	              }
	            } else {
	              if (previousDate.get(Calendar.DAY_OF_YEAR) > dateFilter.get(Calendar.DAY_OF_YEAR)) {
	                filteredData.add(chartData);
	              } else {
	                filteredData.add(chartData);
	                break;
	              }
	            }
	          }

	          // Advances the neighbour; a parse failure here leaves it at the previous point
	          // although this point may already be added.
	          previousDate.setTime(dateTimeFormat.parse(chartData.timestamp));
	        }
	      } catch (ParseException e) {
	      }
	    }

	    // Points were gathered newest first; reversing returns them oldest first.
	    Collections.reverse(filteredData);
	    return filteredData;
	  }

	  /** Builds a list of labels for the passed axis type. */
	  private List<Object> buildAxisValues(final List<DataPoint> someData, final ValueType axisType) {
	    List<Object> axisValues = new ArrayList<Object>();
	    // NUMBER and DECIMAL get numeric ticks, DATE and TIME date labels, TEXT distinct values; a
	    // null or other type gives an empty list.
	    if (axisType == ValueType.NUMBER || axisType == ValueType.DECIMAL) {
	      axisValues = buildNumericTicks(someData);
	    } else if (axisType == ValueType.DATE || axisType == ValueType.TIME) {
	      axisValues = buildDateLabels(someData, axisType);
	    } else if (axisType == ValueType.TEXT) {
	      axisValues = distinct(someData);
	    }

	    return axisValues;
	  }

	  /** Builds a list of numeric values along a y-axis. */
	  private List<Object> buildNumericTicks(final List<DataPoint> someData) {
	    final List<Object> numericLabels = new ArrayList<Object>();
	    DataPoint gData = null;
	    // absMax starts at 0, so it is never negative; absMin starts high so the first nonzero
	    // value replaces it.
	    double absMax = 0;
	    double absMin = 999999999;
	    double tickValue = 0;
	    int stepCounts = 999999999;
	    final DecimalFormat decimalFormat = new DecimalFormat("###");
	    double step = 0;
	    int i = 0;

	    for (int index = 0; index < someData.size(); index++) {
	      gData = someData.get(index);
	    	if (!ViewUtils.isBlankOrNull(gData.value)) {
	    		// A value that is not a number throws NumberFormatException out through
	    		// renderChart.
	    		final double value = (gData.value == null) ? 0 : Double.parseDouble(gData.value);
	            absMax = (value > absMax) ? (value) : absMax;
	            // zero values are ignored for the minimum
	            absMin = ((value != 0) & (value < absMin)) ? value : absMin;
	        }
	    }

	    // Picks the first step in yScaleSteps that splits absMax - absMin into fewer than 7 whole
	    // steps, or the last step if none does. Example: values 120 and 480 span 360; step 50
	    // still gives 7, step 100 gives 3, so step is 100.
	    while (stepCounts >= 7 && i < yScaleSteps.length) {
	      step = yScaleSteps[i++];
	      stepCounts = (int) ((double) ((absMax - absMin) / step));
	    }
	    tickValue = 0;
	    // Moves the first tick up in whole steps until it is not below absMin - 3 * step; with
	    // absMin 120 and step 100 the bound is -180, so it stays 0, and with absMin 1000 it stops
	    // at 700.
	    while ((tickValue) < absMin - (3 * step)) {
	      tickValue += step;
	    }

	    // One label below the first tick; DecimalFormat rounds to a whole number before parseInt,
	    // so every label is an Integer.
	    numericLabels.add(Integer.parseInt(decimalFormat.format(tickValue - step)));
	    // When absMin is below one step, one fewer tick is made and absMin itself, truncated, is
	    // added; either way exactly 11 labels result. Example: values 30 and 480 give step 100 and
	    // labels 800 down to 100, then 30, 0 and -100; values 120 and 480 give 900 down to 0, then
	    // -100.
	    final boolean isCurrency = (absMin < step) ? true : false;
	    int tickCount = (isCurrency) ? 9 : 10;

	    for (i = 0; i < tickCount; i++) {
	      numericLabels.add(Integer.parseInt(decimalFormat.format(tickValue)));
	      tickValue += step;
	    }

	    if (absMin < step) {
	      numericLabels.add((int) (absMin));
	    }

	    // Ascending sort then reverse leaves the highest label first, matching the top row that
	    // renderChart assigns first.
	    Collections.sort(numericLabels, new IntegerComparator(this));
	    Collections.reverse(numericLabels);
	    return numericLabels;
	  }

	  /** Builds a list of date/time values for the passed value type. */
	  private List<Object> buildDateLabels(final List<DataPoint> someData, final ValueType aType) {
	    final List<Object> dateLabels = new ArrayList<Object>();
	    try {
	      // The DAY range ignores someData and lists fixed half-hour times from 17:00 down to
	      // 09:00, 17 labels, so timeToX maps 09:00 to plotLeft.
	      if (chartType == TimeRange.DAY) {
	        final String pattern = "HH:mm";
	        final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
	        final Calendar tmp1 = Calendar.getInstance();
	        final Calendar tmp2 = Calendar.getInstance();
	        final int step = Integer.parseInt("30");
	        final String startDateTime = "17:00";
	        final String endDateTime = "09:00";
	        tmp1.setTime(dateTimeFormat.parse(startDateTime));
	        tmp2.setTime(dateTimeFormat.parse(endDateTime));
	        dateLabels.add(dateTimeFormat.format(tmp1.getTime()));
	        while (tmp1.getTime().after(tmp2.getTime())) {
	          if (aType == ValueType.TIME) {
	            tmp1.add(Calendar.MINUTE, -step);
	          } else if (aType == ValueType.DATE) {
	            tmp1.add(Calendar.MINUTE, -step);
	          }

	          dateLabels.add(dateTimeFormat.format(tmp1.getTime()));
	        }
	      } else {
	        // Otherwise one label per point in data order, duplicates kept, in the axis pattern; a
	        // timestamp that fails to parse ends the list at that point.
	        final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(aType.pattern, Locale.ENGLISH);
	        if (someData != null && !someData.isEmpty()) {
	          for (final DataPoint item : someData) {
	            final Date dte = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
	                    Locale.ENGLISH).parse(item.timestamp);
	            dateLabels.add(dateTimeFormat.format(dte));
	          }
	        }
	      }
	    } catch (ParseException e) {
	    }

	    return dateLabels;
	  }

	  /** Determine x- and y-axis value types. */
	  private void resolveTypes() {
	    // Both templates are needed; otherwise yType keeps its earlier value, null on first use. A
	    // type string matching no ValueType name also leaves it unchanged.
	    if ((xTemplate != null) && (yTemplate != null)) {
	      final String xId = xTemplate.getAttribute("type");
	      final String yId = yTemplate.getAttribute("type");
	      for (final ValueType v : ValueType.values()) {
	        if (v.toString().equals(xId)) {
	          xType = v;
	        }

	        if (v.toString().equals(yId)) {
	          yType = v;
	        }
	      }
	    }

	    // Whatever the x template says, the x axis ends up TIME for the DAY range and DATE for
	    // every other range.
	    if (chartType == TimeRange.DAY) {
	      xType = ValueType.TIME;
	    } else {
	      xType = ValueType.DATE;
	    }
	  }

	  /** Converts a time to an x-position. */
	  protected final float timeToX(String someTime, final boolean isTime) {
	    float xPos = 0;
	    try {
	      //Translate a time to a pixel.
	      if ((xType == ValueType.DATE) || (xType == ValueType.TIME)) {
	        String startTime = null;
	        String endTime = null;
	        if ((xLabels != null) && (xLabels.size() > 0)) {
	          startTime = (String) xLabels.get(0);
	          endTime = (String) xLabels.get(xLabels.size() - 1);
	          if (!ViewUtils.isBlankOrNull(endTime) && !ViewUtils.isBlankOrNull(startTime) &&
	              !ViewUtils.isBlankOrNull(someTime)) {
	            final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(xType.pattern, Locale.ENGLISH);
	            final Date endDate = dateTimeFormat.parse(endTime);
	            final Date startDate = dateTimeFormat.parse(startTime);
	            // The last label maps to plotLeft and the first to plotLeft + width - leftMargin,
	            // linearly in whole minutes. Example: width 1000 (leftMargin 150, plotLeft 75) on
	            // the DAY axis spans 480 minutes, so 13:00, 240 minutes past 09:00, lands at 75 +
	            // 425 = 500.
	            final long range = startDate.getTime() - endDate.getTime();
	            // isTime true means someTime is already in the axis pattern; otherwise a full
	            // timestamp is reformatted to the pattern and reparsed, so on a DATE axis the time
	            // of day is dropped.
	            final Date dateSomeTime = isTime ? dateTimeFormat.parse(someTime)
	                    : dateTimeFormat.parse(dateTimeFormat.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
	                      Locale.ENGLISH).parse(someTime)));
	            final float factor = (width - leftMargin) / (float) (range / 60000);
	            final long chartTimeToX = dateSomeTime.getTime() - endDate.getTime();
	            final long minutes = chartTimeToX / 60000;
	            xPos = (factor * minutes) + plotLeft;
	          } else {
	            xPos = plotLeft;
	          }
	        } else {
	          xPos = plotLeft;
	        }
	      }
	    } catch (ParseException e) {
	      xPos = 0;
	    }

	    return xPos;
	  }

	  /** Converts a value to a y-position. */
	  protected final float valueToY(final List<Pair<Object, Float>> values, final String aValue) {
	    float yPos = 0;
	    if ((yType == ValueType.DECIMAL) || (yType == ValueType.NUMBER)) {
	      //Translate a price to a pixel.
	      double y = -99999999;
	      // Blank or "0" values count as missing and map to height, the bitmap's bottom edge; text
	      // that is not a number throws NumberFormatException.
	      final boolean isValid = ViewUtils.isBlankOrNull(aValue) || "0".equals(aValue) ? false : true;
	      if (isValid) {
	        y = Double.parseDouble(aValue);
	      }

	      if (y != -99999999) {
	        float matchedFloat = 0;
	        double matchedInt = -99999999;
	        double prevInt = 0;
	        int count = 0;
	        // values runs top to bottom with labels descending; the first label at or below y is
	        // matched and y is interpolated between it and the next. Example: rows 300 at 50, 200
	        // at 100 and 100 at 150 with y 250 match 200, giving 100 - 50/100 * 50 = 75.
	        for (Pair<Object, Float> value : values) {
	          final int thisInt = (Integer) value.first;
	          final float thisFloat = value.second.floatValue();
	          if ((y >= thisInt) && (matchedInt == -99999999)) {
	            // first label at or below the value
	            matchedInt = thisInt;
	            matchedFloat = thisFloat;
	            // count equals the matched index, so this is the last label; diffFloat is zero
	            // here, so the result is that label's own row when invert is finite.
	            if (count == values.size() - 1) {
	              final float diffFloat = thisFloat - matchedFloat;
	              final double invert = (y - matchedInt) / (prevInt - matchedInt);
	              yPos = (float) (thisFloat - diffFloat * invert);
	            }

	            continue;
	          }

	          if (matchedInt != -99999999) {
	            // interpolate between the matched label and the next one
	            return (float) (matchedFloat - (y - matchedInt) / (matchedInt - thisInt) * (thisFloat - matchedFloat));
	          }

	          prevInt = thisInt;
	          count++;
	        }

	        // Reached when y is below every label, giving 0, or when the last label matched.
	        return yPos;
	      } else {
	        yPos = height;
	      }
	    } else if (yType == ValueType.TEXT) {
	      // TEXT axes look up the row by exact value; with duplicates the last wins and no match
	      // gives 0. Other or null y types also give 0.
	      for (Pair<Object, Float> value : values) {
	        if (value.first.equals(aValue)) {
	          yPos = (Float) value.second;
	        }
	      }
	    }

	    return yPos;
	  }

	  /** Renders a chart. */
	  protected final void renderChart() {
	    List<DataPoint> filteredData = data;
	    if (filteredData != null && !filteredData.isEmpty()) {
	      // Sorts the caller's list in place; timestamps that fail to parse sort as the current
	      // moment.
	      Collections.sort(filteredData, new DateComparator(this));
	      data = filteredData;
	    }

	    filteredData = data;
	    // The mapped index picks the filter: 1 and 5 keep every point, 2 to 4 trim by period using
	    // chartType itself, and anything else empties the data.
	    switch (Conf.periodIndexMap[chartType - 1]) {
	      case 1:
	      case 5:
	        break;
	      case 2:
	        filteredData = filterByPeriod(data, chartType);
	        break;
	      case 3:
	        filteredData = filterByPeriod(data, chartType);
	        break;
	      case 4:
	        filteredData = filterByPeriod(data, chartType);
	        break;
	      default:
	        filteredData = new ArrayList<DataPoint>();
	        break;
	    }

	    data = filteredData;
	    hasData = (data != null) && !data.isEmpty();
	    // Runs after filtering and before labels are built, since buildAxisValues dispatches on
	    // the resolved types.
	    resolveTypes();

	    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    canvas = new Canvas(bitmap);
	    canvas.drawColor(backgroundColor);
	    // Example: width 1000 and height 400 give leftMargin 150, bottomMargin 100, plotLeft 75,
	    // plotRight 925, and a plot from row 50 to row 350.
	    leftMargin = (int) (width * 0.15);
	    bottomMargin = (int) (height * 0.25);
	    yPositions = new ArrayList<Pair<Object, Float>>();
	    plotLeft = leftMargin / 2;
	    plotRight = width - (leftMargin / 2);
	    // With no points left the label lists keep their earlier contents and yPositions stays
	    // empty.
	    if ((data != null) && (!data.isEmpty())) {
	      yLabels = buildAxisValues(data, yType);
	      yLabelsAlt = buildAxisValues(data, yType);
	      xLabels = buildAxisValues(data, xType);
	      xLabelsAlt = buildAxisValues(data, xType);
	      if (yLabels.size() != 0) {
	        int count = 0;
	        // Rows are spaced by (height - bottomMargin/2) divided by the label count, starting
	        // half a step below the top, and only rows above the bottom axis are kept: height 400
	        // and 11 labels give a step near 31.8, a first row near 65.9 and 9 rows, leaving the
	        // two lowest labels without one.
	        float step = (float) ((height - (bottomMargin / 2)) / (float) yLabels.size());
	        float yPos = bottomMargin / 2 + step / 2;
	        while (yPos < (height - (bottomMargin / 2))) {
	          if (count < yLabels.size()) {
	            yPositions.add(new Pair<Object, Float>(yLabels.get(count), yPos));
	            count++;
	          }

	          yPos += step;
	        }
	      }
	    }

	    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setColor(lineColor);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setAlpha(255);
	    //Draw left axis
	    canvas.drawLine(plotLeft, bottomMargin / 2, plotLeft, (height - (bottomMargin / 2)), paint);
	    //Draw bottom axis
	    canvas.drawLine(plotLeft, (height - (bottomMargin / 2)), width - (leftMargin / 2), (height - (bottomMargin / 2)), paint);
	  }


	  /** Formats values for the x-axis according to dates. */
	  protected final String[] formatAxisLabels(final String firstDate, final String lastDate, final String prevDate) {
	    // Entry 0 is the main caption and entry 1 a second one, each null unless a rule below sets
	    // it; all three dates use the x axis pattern.
	    final String[] labels = new String[2];
	    try {
	      final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(xType.pattern, Locale.ENGLISH);
	      final Calendar tmp1 = Calendar.getInstance();
	      final Calendar tmp2 = Calendar.getInstance();
	      final Calendar tmp3 = Calendar.getInstance();
	      tmp1.setTime(dateTimeFormat.parse(lastDate));
	      tmp2.setTime(dateTimeFormat.parse(firstDate));
	      // An empty prevDate leaves tmp3 at the current time, so prevYear is the current year,
	      // while month, week and prevDay take the fixed values 13, -1 and -1.
	      if (!"".equals(prevDate)) {
	        tmp3.setTime(dateTimeFormat.parse(prevDate));
	      }

	      final int thisYear = tmp1.get(Calendar.YEAR);
	      final int month = !"".equals(prevDate) ? tmp3.get(Calendar.MONTH) : 13;
	      final int prevYear = tmp3.get(Calendar.YEAR);
	      final int thisMonth = tmp1.get(Calendar.MONTH);
	      final int firstMonth = tmp2.get(Calendar.MONTH);
	      final int firstYear = tmp2.get(Calendar.YEAR);
	      final int week = !"".equals(prevDate) ? tmp3.get(Calendar.WEEK_OF_YEAR) : -1;
	      final int thisWeek = tmp1.get(Calendar.WEEK_OF_YEAR);
	      final int thisDay  = tmp1.get(Calendar.DAY_OF_YEAR);
	      final int prevDay = !"".equals(prevDate) ? tmp3.get(Calendar.DAY_OF_YEAR) : -1;
	      final int firstDay = tmp2.get(Calendar.DAY_OF_YEAR);
	      final int dayOfMonth = tmp1.get(Calendar.DAY_OF_MONTH);
	      // Caption rules depend on the range mapped from chartType; a parse failure above skips
	      // them all and returns two nulls.
	      switch (Conf.periodIndexMap[chartType - 1]) {
	        // Year caption when this point's year differs from the previous point's.
	        case 1:
	          if (thisYear != prevYear) {
	            final SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.ENGLISH);
	            labels[0] = year.format(tmp1.getTime());
	          }

	          break;
	        // Month abbreviation when the month moved on since the previous point, or wrapped into
	        // a later year when first and last years differ; January points also get a year
	        // caption in entry 1.
	        case 2:
	          if (thisYear != firstYear) {
	            if (((thisMonth > month) || ((thisMonth < month) && (thisYear > prevYear))) &&
	                    ((12 - firstMonth + thisMonth) % 1) == 0) {
	              final SimpleDateFormat month1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
	              labels[0] = month1.format(tmp1.getTime());
	            }
	          } else {
	            if ((thisMonth > month) && (((thisMonth - firstMonth) % 1) == 0)) {
	              final SimpleDateFormat month1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
	              labels[0] = month1.format(tmp1.getTime());
	            }
	          }

	          if (thisMonth == 0) {
	            final SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.ENGLISH);
	            labels[1] = year.format(tmp1.getTime());
	          }

	          break;
	        // Like the previous case, but a week change alone marks entry 0 with LINE's key, which
	        // a month caption then replaces.
	        case 3:
	          if (thisYear != firstYear) {
	            final int fullGap = (12 - firstMonth + thisMonth);
	            if (thisWeek > week) {
	              labels[0] = LabelStyle.LINE.key;
	            }

	            if ((thisMonth > month) || ((thisMonth < month) && (thisYear > prevYear))) {
	              if ((fullGap % 1) == 0) {
	                final SimpleDateFormat month1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
	                labels[0] = month1.format(tmp1.getTime());
	              }
	            }
	          } else {
	            if (thisMonth > month) {
	              final int fullGap = (thisMonth - firstMonth);
	              if (thisWeek > week) {
	                labels[0] = LabelStyle.LINE.key;
	              }

	              if ((fullGap % 1) == 0) {
	                final SimpleDateFormat month1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
	                labels[0] = month1.format(tmp1.getTime());
	              }
	            }
	          }

	          if (thisMonth == 0) {
	            final SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.ENGLISH);
	            labels[1] = year.format(tmp1.getTime());
	          }

	          break;

	        // Runs only when the day or year moved on, which an empty prevDate always satisfies
	        // since prevDay is -1; entry 0 gets the two-digit day and entry 1 gets month and year
	        // on the first of a month.
	        case 4:
	          if ((thisDay > prevDay) || (thisYear > prevYear)) {
	            if (thisYear != firstYear) {
	              final int fullGap = (365 - firstDay + thisDay);
	              if ((thisDay > prevDay) || ((thisDay < prevDay) && (thisYear > prevYear))) {
	                if ((fullGap % 1) == 0) {
	                  final SimpleDateFormat dayOfMth = new SimpleDateFormat("dd", Locale.ENGLISH);
	                  labels[0] = dayOfMth.format(tmp1.getTime());
	                } else {
	                  labels[0] = LabelStyle.LINE.key;
	                }
	              }
	            } else {
	              if (((thisDay - firstDay) % 1) == 0) {
	                final SimpleDateFormat dayOfMth = new SimpleDateFormat("dd", Locale.ENGLISH);
	                labels[0] = dayOfMth.format(tmp1.getTime());
	              } else {
	                labels[0] = LabelStyle.LINE.key;
	              }
	            }

	            if (dayOfMonth == 1) {
	              final SimpleDateFormat monthYear = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
	              labels[1] = monthYear.format(tmp1.getTime());
	            }
	          }

	          break;
	        default:
	          break;
	      }
	    } catch (final ParseException pe) {
	    }

	    return labels;
	  }

	  /** Draws a grid on the canvas. */
	  public final void drawGrid() {
	    float left = 0;
	    float yPos = 0;
	    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setColor(lineColor);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setAlpha(255);
	    final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paintText.setColor(labelColor);
	    paintText.setStyle(Paint.Style.FILL);
	    paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    paintText.setTextSize(labelTextSize);
	    paintText.setAlpha(255);

	    final DecimalFormat decimalFormat = new DecimalFormat("##");
	    decimalFormat.setDecimalSeparatorAlwaysShown(false);
	    // Expects numeric y labels as renderChart built them; a label that is not an integer
	    // throws NumberFormatException, and labels at or below 0 are skipped.
	    for (int i = 0; i < yLabels.size(); i++) {
	      final String labels = String.valueOf(yLabels.get(i));
	      int valu = Integer.parseInt(labels);
	      if (valu > 0) {
	        // A label resolves to its own row, since y equals the matched label and the
	        // interpolation term is zero; 0 means it has no row, so nothing is drawn.
	        yPos = valueToY(yPositions, labels);
	        // Right-aligns the label 20 px left of the axis.
	        left = plotLeft - (paintText.measureText(labels, 0, labels.length()) + 20);
	        if (yPos != 0) {
	          canvas.drawText(labels, left, (yPos + (labelTextSize / 2)), paintText);
	          canvas.drawLine(plotLeft, yPos, width - (leftMargin / 2), yPos, paint);
	        }
	      }

	    }

	    // Vertical lines and time labels are drawn only for the DAY range.
	    if (chartType == TimeRange.DAY) {
	      for (int i = 0; i < xLabels.size(); i++) {
	        final String value = String.valueOf(xLabels.get(i));
	        final Rect bounds = new Rect();
	        paintText.getTextBounds(value, 0, value.length(), bounds);
	        int txtWidth = bounds.width();
	        final float yy = (height - (bottomMargin / 2));
	        // center the label on its time position
	        float xPos = timeToX(value, true) - txtWidth / 2;
	        // Labels whose left edge would fall on or left of the axis are not drawn, so 09:00 at
	        // plotLeft gets no text; drawn text sits 10dp below the bottom axis.
	        if (xPos > plotLeft) {
	          final float mPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                  10, context.getResources().getDisplayMetrics());
	          canvas.drawText(value, xPos, mPx + yy, paintText);
	        }

	        // The line is drawn at the label's left edge, clamped to plotLeft, not at the time
	        // position itself.
	        if (xPos < plotLeft) {
	          xPos = plotLeft;
	        }

	        canvas.drawLine(xPos, (height - (bottomMargin / 2)), xPos, (bottomMargin / 2), paint);
	      }
	    }
	  }
	}
