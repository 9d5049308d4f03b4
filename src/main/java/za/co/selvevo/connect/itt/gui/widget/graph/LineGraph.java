/*
 * Draws a filled line chart with axis labels, a previous-close line and a touch tooltip for a
 * series of timestamped data points. render stores the range type in chartType and runs the
 * inherited renderChart. buildPlotData then draws the grid, gradient fill, line and labels, and
 * returns each point's x with its data point plus a parallel list of y values, which is kept in
 * plotData. drawHighlight reads plotData, lastX and the previous selection to pick the point under
 * a touch, builds its label with createTooltipBitmap and draws the marker with drawTooltip. render
 * must run before drawHighlight, because plotData and lastX are only filled there; selectedX,
 * selectedY and tooltipBitmap carry the selection from one drawHighlight call to the next.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Line-chart renderer over the inherited GraphRenderer state; the INTRADAY range places points
 * through timeToX, and any other range spaces them evenly from plotLeft.
 */
public class LineGraph extends GraphRenderer {

    private static final String TAG = LineGraph.class.getSimpleName();

    /**
     * x of the last point placed by buildPlotData; it bounds which points a touch may select and
     * is the right edge used when clamping the tooltip. An empty data set leaves it at its
     * previous value.
     */
    private float lastX = 0.0F;

    /**
     * Tooltip from the last selection, drawn again when a later touch lands far from it; null when
     * building it failed.
     */
    private Bitmap tooltipBitmap;

    /**
     * Result of buildPlotData: first holds each point's x paired with the point, second holds its
     * y at the same index; both are null when the data was null or empty.
     */
    private Pair<List<Pair<Float, DataPoint>>, List<Float>> plotData;

    /**
     * x of the selected point; -1 until a point is first selected, which lets drawHighlight pick a
     * point without the 150 px distance check.
     */
    float selectedX = -1.0F;
    /**
     * y of the selected point, used when the selection is redrawn.
     */
    private float selectedY = 0.0F;

    public LineGraph(Context context, List<DataPoint> data, Template.TemplateElement xAxisMeta, Template.TemplateElement yAxisMeta, int width, int height) {
        super(context, data, xAxisMeta, yAxisMeta);
        // Both flags come from the "axisline" attribute, the first from the x-axis element and the
        // second from the y-axis element; anything but the exact string "true", including a
        // missing attribute, gives false.
        isSorted = "true".equals(xAxisMeta.getAttribute("axisline"));
        isTimeAxis = "true".equals(yAxisMeta.getAttribute("axisline"));
        // The inherited fields below hold colour ints resolved from resources; buildPlotData and
        // drawTooltip use them as gradient ends, label, grid, previous-close, tracking and line
        // colours.
        columnCount = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_gradient_start_color);
        rowCount = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_axis_text_secondary);
        stepCount = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_gradient_end_color);
        maxValue = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_horizontal_grid);
        tickCount = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_tracking_line);
        lineColor = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_vertical_grid);
        gridPadding = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_closing_line);
        labelColor = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_axis_text);
        axisGap = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_path_line);
        backgroundColor = Color.WHITE;
        // A zero or negative width or height becomes 100 px.
        this.height = height > 0 ? height : 100;
        this.width = width > 0 ? width : 100;
        // Label text size is 9 dp converted to pixels for the screen density; tooltip text adds 5
        // px to it.
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds the tooltip label for one point: the value with a " - " suffix, then the timestamp
     * formatted for chartType (HH:mm for INTRADAY, dd MMM for SHORT_TERM, dd MMM yyyy otherwise).
     * The timestamp must match yyyy-MM-dd'T'HH:mm:ss; a parse failure or any other exception
     * returns null, and drawTooltip then draws only the tracking line and dot.
     */
    private Bitmap createTooltipBitmap(String timeString, String valueString) {
        Bitmap tooltipBitmap = null;

        try {

            String timeStringDisplay = "";

            // Widths below are measured with numberValuePaint for both parts; dashStringPaint,
            // created with the second flag set, draws only the value part.
            Paint numberValuePaint = PaintFactory.textPaint(labelTextSize+5, false);
            Paint dashStringPaint = PaintFactory.textPaint(labelTextSize+5, true);

            BitmapDrawable tooltipDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.shares_graph_tooltip);

            if(chartType == TimeRange.INTRADAY) {
                SimpleDateFormat sdf24Hrs = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                SimpleDateFormat sdfOut24Hrs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                Date dt24Hrs = sdfOut24Hrs.parse(timeString);
                timeStringDisplay = sdf24Hrs.format(dt24Hrs);

            } else if(chartType == TimeRange.SHORT_TERM) {
                SimpleDateFormat sdfDayMonth = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                SimpleDateFormat sdfOutDayMonth = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                Date dtDayMonth = sdfOutDayMonth.parse(timeString);
                timeStringDisplay = sdfDayMonth.format(dtDayMonth);
            } else {
                SimpleDateFormat sdfDayMonthYear = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                SimpleDateFormat sdfOutDayMonthYear = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                Date dtDayMonthYear = sdfOutDayMonthYear.parse(timeString);
                timeStringDisplay = sdfDayMonthYear.format(dtDayMonthYear);
            }

            String valueStringDisplay = valueString + " - ";

            // Bitmap width is both measured widths plus 30 px: with a value part 40 px wide and a
            // time part 50 px wide it is 120, the value starts at x 15 and the time at 40 + 20 =
            // 60, ending at 110.
            float valueStringGreenWidth = numberValuePaint.measureText(valueStringDisplay, 0, valueStringDisplay.length());
            float valueStringWidth = numberValuePaint.measureText(timeStringDisplay, 0 ,timeStringDisplay.length());

            float widthTooltipPadding = 30;

            int bmWidth = (int) (valueStringWidth + valueStringGreenWidth + widthTooltipPadding );
            // The bitmap is bottomMargin tall, but the background drawable and text use only its
            // top half; with bottomMargin 60 the drawable covers y 0 to 30 and the text baseline
            // sits at 15.
            int bmHeight = bottomMargin / 2;
            tooltipBitmap = Bitmap.createBitmap(bmWidth, bottomMargin, Bitmap.Config.ARGB_8888);
            Canvas tooltipCanvas = new Canvas(tooltipBitmap);

            float y = bmHeight / 2;
            float x = 15;

            tooltipDrawable.setBounds(0,0, bmWidth, bmHeight);
            tooltipDrawable.draw(tooltipCanvas);

            tooltipCanvas.drawText(valueStringDisplay, x, y, dashStringPaint);
            tooltipCanvas.drawText(timeStringDisplay, valueStringGreenWidth + 20, y, numberValuePaint);
        } catch (Exception e) {
            tooltipBitmap = null;
        }

        return tooltipBitmap;
    }

    /**
     * Draws the chart body onto the inherited canvas and records where each point landed. A null
     * or empty list returns a pair of nulls without drawing anything, not even the grid. Every
     * drawing step runs inside one try block whose catch does nothing, so a parse or number error
     * stops drawing at that point and the lists built so far are still returned.
     */
    private  Pair<List<Pair<Float, DataPoint>>, List<Float>> buildPlotData(List<DataPoint> values, List<Pair<Object, Float>> yPositions) {

        Pair<List<Pair<Float, DataPoint>>, List<Float>> plotData;

        if (values == null || values.isEmpty()) {
            plotData = new Pair<List<Pair<Float, DataPoint>>, List<Float>>(null,null);
            return plotData;
        }

        // Even spacing for the non-intraday branch: width 400, leftMargin 40 and 10 points give
        // 360 / 9 = 40 px per step. With one point the divisor is zero and float division gives an
        // infinite step, but the only point is placed before any step is applied.
        float pointWidth = (float) (width - leftMargin)/ (values.size()-1);
        float currentX = plotLeft;

        // Input format shared by the timestamp parsing in both branches.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

        List<Pair<Float,DataPoint>> dataPoints = new ArrayList<Pair<Float, DataPoint>>();
        List<Float> columnLine = new ArrayList<Float>();
        Path graphPath = new Path();
        Path graphFillPath = new Path();

        // Stroke paint for the data line, in the axisGap colour, one pixel wide.
        int axisGapColor = this.axisGap;
        Paint lineAxis = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineAxis.setColor(axisGapColor);
        lineAxis.setStyle(Paint.Style.STROKE);
        lineAxis.setAlpha(255);
        lineAxis.setPathEffect(new CornerPathEffect(0));
        lineAxis.setStrokeWidth(1);

        // bPaint draws the upper label row, dPaint the lower row and the intraday date; cPaint and
        // verticalGridLine draw vertical grid lines in two colours.
        Paint bPaint = PaintFactory.labelPaint(labelColor, labelTextSize);
        Paint dPaint = PaintFactory.labelPaint(rowCount, labelTextSize);
        Paint cPaint = PaintFactory.gridPaint(lineColor);
        Paint verticalGridLine = PaintFactory.gridPaint(maxValue);

        int colHeight = this.height;
        int colStart = columnCount;
        int colEnd = stepCount;

        // The fill under the line is a vertical gradient from columnCount at the top of the view
        // to stepCount at its bottom edge.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setShader(new LinearGradient(0, 0, 0, colHeight, colStart, colEnd, Shader.TileMode.MIRROR));

        float startX = plotLeft;
        float leftBorder = plotLeft;
        float rightBorder = plotRight;

        // Becomes true once the first point has opened the paths; later points extend them.
        boolean forFirstItem = false;

        float currentY = 0.0F;

        // yBase is the baseline that gap segments fall to and restart from; with height 300 and
        // bottomMargin 60 it is 300 - 30 = 270.
        int bottomPadding = bottomMargin / 2;
        float yBasePadding = bottomPadding;
        float yBase = height - yBasePadding;

        try {

            // The grid is drawn first so that the fill and line paint over it.
            drawGrid();

            if(chartType == TimeRange.INTRADAY) {

                boolean forDataNotAvailable = false;

                // 17:00 is parsed with the same pattern that parseTime applies, so both sides of
                // the before check are built the same way.
                SimpleDateFormat sdfDefaultTime = new SimpleDateFormat(ValueType.TIME.pattern, Locale.ENGLISH);
                Calendar defaultTime = Calendar.getInstance();
                defaultTime.setTime(sdfDefaultTime.parse("17:00"));

                for(DataPoint dataPoint : values) {

                    Calendar testDateTime = Calendar.getInstance();
                    testDateTime.setTime(parseTime(dataPoint.timestamp));


                    boolean isBeforeFiveJhb = testDateTime.before(defaultTime);

                    // points from 17:00 on keep the previous position and value
                    if(isBeforeFiveJhb) {
                        // valueToY uses the yPositions passed in; timeToX places the point from
                        // its timestamp rather than from its index.
                        currentY = valueToY(yPositions, dataPoint.value);
                        currentX = timeToX(dataPoint.timestamp, false);
                    } else {
                        currentX = lastX;
                    }

                    dataPoints.add(new Pair<Float, DataPoint>(currentX, dataPoint));

                    columnLine.add(currentY);

                    // First point: the line starts at plotLeft on the baseline while the fill
                    // rises from the baseline to the first point's y, so the stroke runs up from
                    // yBase straight to the second point.
                    if(!forFirstItem) {
                        graphPath.moveTo(startX, yBase);
                        graphFillPath.moveTo(startX, yBase);
                        graphFillPath.lineTo(startX, currentY);
                        forFirstItem = true;
                        // The first point's value sets a horizontal line in the gridPadding
                        // colour, spanning the width less half of leftMargin on each side; a blank
                        // or null value skips it.
                        String prevClose =dataPoint.value;


                        if(chartType == TimeRange.INTRADAY && !ViewUtils.isBlankOrNull(prevClose)) {
                            float prevCloseY = valueToY(this.yPositions, prevClose);

                            int prevClosePadd = gridPadding;
                            Paint prevClosePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            prevClosePaint.setColor(prevClosePadd);
                            prevClosePaint.setStyle(Paint.Style.STROKE);
                            prevClosePaint.setAlpha(255);
                            prevClosePaint.setStrokeWidth(1);

                            canvas.drawLine(leftMargin / 2, prevCloseY, (width - (leftMargin / 2)), prevCloseY, prevClosePaint);
                        }

                        // The first point's full date goes at plotLeft near the bottom edge: with
                        // height 300 and bottomMargin 60 its baseline is 300 - 30 / 5 = 294.
                        SimpleDateFormat sdfDayMonthYear = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                        Date dtDayMonthYear = sdf.parse(dataPoint.timestamp);
                        canvas.drawText(sdfDayMonthYear.format(dtDayMonthYear), plotLeft , height - yBasePadding / 5, dPaint);
                    } else {
                        // A y equal to the view height is treated as missing data. On the first
                        // such point the open segment drops to yBase at the previous x, both paths
                        // are drawn and replaced, and the new ones start on the baseline at this x
                        // if it lies between plotLeft and plotRight.
                        if(currentY == this.height && !forDataNotAvailable) {
                            graphPath.lineTo(lastX, yBase);
                            graphFillPath.lineTo(lastX, yBase);
                            canvas.drawPath(graphFillPath, paint);
                            canvas.drawPath(graphPath, lineAxis);
                            graphPath = new Path();
                            graphFillPath = new Path();
                            if (currentX >= leftBorder && currentX <= rightBorder) {
                                graphPath.moveTo(currentX, yBase);
                            }
                            if (currentX >= leftBorder && currentX <= rightBorder) {
                                graphFillPath.moveTo(currentX, yBase);
                            }
                            forDataNotAvailable = true;
                        } else if(forDataNotAvailable) {
                            if(currentY == this.height) {
                                if (currentX >= leftBorder && currentX <= rightBorder) {
                                    graphPath.moveTo(currentX, yBase);
                                }
                                if (currentX >= leftBorder && currentX <= rightBorder) {
                                    graphFillPath.moveTo(currentX, yBase);
                                }
                            } else {
                                forDataNotAvailable = false;
                                if (currentX >= leftBorder && currentX <= rightBorder) {
                                    graphPath.lineTo(lastX, currentY);
                                }
                                if (currentX >= leftBorder && currentX <= rightBorder) {
                                    graphFillPath.lineTo(lastX, currentY);
                                    forDataNotAvailable = false;
                                }
                            }
                        } else {
                            // Normal case: extend line and fill to this point; a point outside
                            // plotLeft to plotRight adds nothing, so the next segment joins across
                            // it.
                            if (currentX >= leftBorder && currentX <= rightBorder) {
                                graphPath.lineTo(currentX, currentY);
                            }
                            if (currentX >= leftBorder && currentX <= rightBorder) {
                                graphFillPath.lineTo(currentX, currentY);
                            }
                        }
                    }

                    // lastX ends as the x of the final point, which drawHighlight and drawTooltip
                    // rely on.
                    lastX = currentX;
                }

                // The fill drops to labelTextSize above the bottom edge at the last x; filling the
                // path closes it back to its start.
                graphFillPath.lineTo(currentX, (float) (this.height - labelTextSize));

                if (values != null && values.size() > 0) {
                    canvas.drawPath(graphFillPath, paint);
                    canvas.drawPath(graphPath, lineAxis);
                }

            } else {
                if (values != null && values.size() > 0) {

                    String firstDate = "";

                    // firstDate is the first point's timestamp in the x-axis pattern; for other x
                    // types it stays empty and is passed to formatAxisLabels that way.
                    if(xType == ValueType.DATE || xType == ValueType.TIME) {
                        SimpleDateFormat sdfTop = new SimpleDateFormat(xType.pattern, Locale.ENGLISH);
                        SimpleDateFormat sdfInTop = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        Date dtTop = sdfInTop.parse(values.get(0).timestamp);
                        firstDate = sdfTop.format(dtTop);
                    }

                    boolean forDataNotAvailable = false;

                    float currentPointX = 0;

                    String prevDate = "";

                    for (DataPoint dataPoint : values) {

                        ArrayList<Object> index = new ArrayList<Object>();

                        currentY = valueToY(yPositions, dataPoint.value);

                        // Here the line starts at the first point itself, and the fill rises to it
                        // from labelTextSize above the bottom edge.
                        if(!forFirstItem) {
                            graphPath.moveTo(startX, currentY);
                            graphFillPath.moveTo(startX, this.height - labelTextSize);
                            graphFillPath.lineTo(startX, currentY);
                            forFirstItem = true;
                        } else if(currentY == this.height && !forDataNotAvailable) {
                            graphPath.lineTo(lastX, yBase);
                            graphFillPath.lineTo(lastX, yBase);
                            canvas.drawPath(graphFillPath, paint);
                            canvas.drawPath(graphPath, lineAxis);
                            graphPath = new Path();
                            graphFillPath = new Path();
                            if (currentX >= leftBorder && currentX <= rightBorder) {
                                graphPath.moveTo(currentX, yBase);
                            }
                            if (currentX >= leftBorder && currentX <= rightBorder) {
                                graphFillPath.moveTo(currentX, yBase);
                                forDataNotAvailable = true;
                            } else {
                                forDataNotAvailable = true;
                            }
                        } else if(forDataNotAvailable) {
                            if(currentY == this.height) {
                                if (currentX >= leftBorder && currentX <= rightBorder) {
                                    graphPath.moveTo(currentX, yBase);
                                }
                                if (currentX >= leftBorder && currentX <= rightBorder) {
                                    graphFillPath.moveTo(currentX, yBase);
                                }
                            } else {
                                forDataNotAvailable = false;
                                if (currentX >= leftBorder && currentX <= rightBorder) {
                                    graphPath.lineTo(lastX, currentY);
                                }
                                if (currentX >= leftBorder && currentX <= rightBorder) {
                                    graphFillPath.lineTo(lastX, currentY);
                                    forDataNotAvailable = false;
                                }
                            }
                        } else {
                            if (currentX >= leftBorder && currentX <= rightBorder) {
                                graphPath.lineTo(currentX, currentY);
                            }
                            if (currentX >= leftBorder && currentX <= rightBorder) {
                                graphFillPath.lineTo(currentX, currentY);
                            }
                        }

                        // points without a timestamp share the next point's position
                        float nextX;

                        if (dataPoint.timestamp != null && !"".equals(dataPoint.timestamp)) {
                            SimpleDateFormat sdfDisplay = new SimpleDateFormat(xType.pattern, Locale.ENGLISH);
                            Date dt = sdf.parse(dataPoint.timestamp);

                            String displayTime = sdfDisplay.format(dt);

                            // Element 0 is drawn as the upper label unless it equals
                            // LabelStyle.LINE.key, and element 1, when not null, as the lower one;
                            // whenever element 0 is a label the array must have a second entry.
                            String[] dateTime = formatAxisLabels(firstDate, displayTime, prevDate);

                            Calendar date = Calendar.getInstance();
                            date.setTime(sdfDisplay.parse(displayTime));

                            if (LabelStyle.LINE.key.equals(dateTime[0])) {
                                // The LINE marker draws only a vertical grid line, from
                                // bottomMargin - bottomPadding to height - bottomPadding: with
                                // bottomMargin 60 and height 300, from y 30 to 270.
                                canvas.drawLine(currentX, (bottomMargin - bottomPadding), currentX, this.height - bottomPadding, cPaint);
                            } else if (!"".equals(dateTime[0]) && dateTime[0] != null) {
                                Rect bounds = new Rect();
                                String yAxisBottomDate = dateTime[0];
                                bPaint.getTextBounds(yAxisBottomDate, 0, yAxisBottomDate.length(), bounds);
                                // Half the text width, so that the label is centred on the point's
                                // x.
                                int bWidth = bounds.width() / 2;

                                // The number after the last '.' of the label, such as 7 for "a.7",
                                // decides which ticks are labelled; a label with no '.' is parsed
                                // whole, and a non-numeric one throws, which ends the drawing
                                // through the outer catch.
                                int dataIndexLabelOffset = Integer.parseInt(dataPoint.label.substring(dataPoint.label.lastIndexOf('.')+1));

                                // Style 1 is bold; it stays set on bPaint for the rest of the
                                // loop.
                                bPaint.setTypeface(Typeface.create(Typeface.DEFAULT,1));

                                // For INTRADAY and SHORT_TERM only even offsets get a label and
                                // grid line; any other range labels every tick.
                                if(!(chartType == TimeRange.INTRADAY || chartType == TimeRange.SHORT_TERM) || (dataIndexLabelOffset % 2) == 0) {
                                    canvas.drawText(dateTime[0], (currentX - bWidth), this.height - bottomPadding / 2f, bPaint);
                                    canvas.drawLine(currentX, (bottomMargin - bottomPadding), currentX, this.height - bottomPadding, cPaint);
                                }

                                if (dateTime[1] != null) {
                                    bPaint.getTextBounds(dateTime[1], 0, dateTime[1].length(), bounds);
                                    bWidth = bounds.width() / 2;

                                    if(!(chartType == TimeRange.INTRADAY || chartType == TimeRange.SHORT_TERM) || (dataIndexLabelOffset % 2 ) == 0) {
                                        // The lower label sits at height - bottomPadding / 5,
                                        // which is 294 for height 300 and bottomMargin 60, under
                                        // the upper one at height - bottomPadding / 2, which is
                                        // 285.
                                        canvas.drawText(dateTime[1], (currentX - bWidth), this.height - bottomPadding / 5f, dPaint);
                                        canvas.drawLine(currentX, (bottomMargin - bottomPadding), currentX, this.height - bottomPadding, verticalGridLine);
                                    }
                                }
                            }

                            // prevDate is passed to formatAxisLabels with the next timestamped
                            // point.
                            prevDate = displayTime;

                            dataPoint.extras = index;

                            // With plotLeft 40 and a 40 px step, consecutive timestamped points
                            // land at 40, 80, 120 and so on.
                            nextX = currentX + pointWidth;
                        } else {
                            nextX = currentX;
                        }

                        dataPoints.add(new Pair<Float, DataPoint>(currentX, dataPoint));

                        columnLine.add(currentY);

                        // currentPointX keeps the x just placed for closing the fill, because
                        // currentX already holds the next position after this step.
                        lastX = currentX;

                        currentPointX = currentX;

                        currentX = nextX;

                    }

                    graphFillPath.lineTo(currentPointX, (float) (this.height - labelTextSize));

                    canvas.drawPath(graphFillPath, paint);
                    canvas.drawPath(graphPath, lineAxis);
                }
            }

        } catch (Exception e) {
        }

        // Both lists hold one entry per processed point, in order, which drawHighlight relies on
        // when it reads them by the same index.
        plotData = new Pair<List<Pair<Float, DataPoint>>, List<Float>>(dataPoints, columnLine);

        return plotData;
    }

    /**
     * Reduces a yyyy-MM-dd'T'HH:mm:ss timestamp to what ValueType.TIME.pattern keeps, by
     * formatting it and parsing it again with that pattern. A string that does not parse gives the
     * current moment instead.
     */
    private static Date parseTime(String value) {
        Date rTime = null;
        try {
            SimpleDateFormat sdfi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date idt = sdfi.parse(value);
            SimpleDateFormat sdf = new SimpleDateFormat(ValueType.TIME.pattern, Locale.ENGLISH);
            Date dt = sdf.parse(sdf.format(idt));
            rTime = dt;
        } catch (ParseException pe) {
            rTime = new Date();
        }
        return rTime;
    }

    /**
     * Draws the selection marker onto targetCanvas: a tracking line and a white dot, plus a 2 dp
     * ring in the tickCount colour when the point has a value; the tooltip tail and label follow
     * only when tooltipBitmap is not null. The tail bitmap is decoded from resources on every
     * call.
     */
    private void drawTooltip(Canvas targetCanvas, float xValue, float yValue, boolean forNoValue, float bottomPadding, Bitmap tooltipBitmap) {

        Bitmap tooltipTailBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.shares_graph_tooltip_tail);

            float x = xValue;

            int trackingDashColor = this.tickCount;

            Paint trackingDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            trackingDashPaint.setColor(trackingDashColor);
            trackingDashPaint.setStyle(Paint.Style.STROKE);
            trackingDashPaint.setAlpha(255);
            trackingDashPaint.setStrokeWidth(2);

            int circleStrokeColor = this.tickCount;

            Paint circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circleStrokePaint.setColor(circleStrokeColor);
            circleStrokePaint.setStyle(Paint.Style.STROKE);
            circleStrokePaint.setAlpha(255);
            circleStrokePaint.setStrokeWidth(2);

            int circleFillColor = Color.WHITE;
            Paint circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circleFillPaint.setColor(circleFillColor);
            circleFillPaint.setStyle(Paint.Style.FILL);
            circleFillPaint.setAlpha(255);
            circleFillPaint.setStrokeWidth(2);

            int circleFillSize = ViewUtils.dipToPx(this.context, 4);
            int circleStrokeSize = ViewUtils.dipToPx(this.context, 2);

            // The line runs from half of bottomMargin down to height - bottomPadding / 2;
            // drawHighlight passes bottomMargin / 2 as bottomPadding, so with 60 and 300 it spans
            // y 30 to 285.
            targetCanvas.drawLine(x, bottomMargin / 2, x, height - (bottomPadding / 2), trackingDashPaint);

            targetCanvas.drawArc(new RectF(x-circleFillSize, yValue-circleFillSize,  x + circleFillSize, yValue + circleFillSize), 0, 360, true, circleFillPaint);

            if(!forNoValue) {
                targetCanvas.drawArc(new RectF(x-circleStrokeSize, yValue-circleStrokeSize, x + circleStrokeSize, yValue + circleStrokeSize), 0, 360, true, circleStrokePaint);
            }

            if(tooltipBitmap == null) return;

            // The tail is centred on the point's x before clamping, so it stays over the point
            // even when the label box is shifted.
            targetCanvas.drawBitmap(tooltipTailBitmap, null, new Rect((int) x - (tooltipTailBitmap.getWidth() / 2), (bottomMargin / 2) - (tooltipTailBitmap.getHeight() / 2), (int) x + (tooltipTailBitmap.getWidth() / 2), (bottomMargin / 2) + tooltipTailBitmap.getHeight()), null);

            int widthTooltipHalf = (tooltipBitmap.getWidth() / 2 );

            // keep the tooltip inside the plotted area
            if (x-widthTooltipHalf < 0) {
                x = widthTooltipHalf;
            } else if(x + widthTooltipHalf > lastX) {
                // On the right side the shift is the full widthTooltipHalf. For a 120 px
                // tooltip, x becomes lastX - 60 and the right edge lands at lastX.
                x = lastX - widthTooltipHalf;
            }

            // The label box fills y from bottomMargin minus its height to bottomMargin; bitmaps
            // from createTooltipBitmap are bottomMargin tall, so the box starts at the top edge.
            targetCanvas.drawBitmap(tooltipBitmap, null, new Rect((int) x - widthTooltipHalf, bottomMargin - tooltipBitmap.getHeight(), (int) x + widthTooltipHalf, bottomMargin), null);
    }

    /**
     * Renders the chart for a range type stored in chartType and returns the inherited bitmap. The
     * empty pair is replaced at once by the result of buildPlotData, which is a pair of nulls when
     * data is null or empty.
     */
    public final Bitmap render(int days) {

        this.chartType = days;

        renderChart();

        plotData = new Pair<List<Pair<Float, DataPoint>>, List<Float>>(new ArrayList<Pair<Float, DataPoint>>(),new ArrayList<Float>());
            plotData = buildPlotData(data, yPositions);

        return bitmap;
    }

    /**
     * Draws the tooltip for a touch at trackingDashX onto bitmapCanvas, and returns without
     * drawing when hasData is false or when plotData or either of its lists is null. Values are
     * shown through the "###" format as whole numbers, so 123.6 shows as 124; a non-blank value
     * that does not parse as a double throws NumberFormatException out of this method.
     */
    public final void drawHighlight(Canvas bitmapCanvas, float trackingDashX) {
        if (!hasData) {
            return ;
        }

        float eventIndexX = plotLeft;
        float bottomPadding = bottomMargin / 2;

        final DecimalFormat decimalFormat = new DecimalFormat("###");

        if (plotData == null) {
            return;
        }

        List<Pair<Float, DataPoint>> dataPoints = plotData.first;
        List<Float> yPoints = plotData.second;

        if (dataPoints == null || yPoints == null) {
            return;
        }

        float CurrentX = 0.0F;

        boolean noValueForCurrentX = false;

        // A touch at or right of lastX, and within 150 px of the previous selection, snaps to the
        // last point. The dot is drawn at the last point's y.
        if(trackingDashX >= lastX && dataPoints.size() > 0 && trackingDashX >= selectedX - 150 && trackingDashX <= selectedX + 150) {
            // Use the last point with its stored y; a blank value shows no number and drawTooltip
            // skips the ring.
            int dataCount = dataPoints.size()-1;

            DataPoint selected = dataPoints.get(dataCount).second;

            CurrentX = dataPoints.get(dataCount).first;

            noValueForCurrentX = ViewUtils.isBlankOrNull(selected.value);

            String displayValue = "";

            if(noValueForCurrentX) {
                displayValue = "-";
            } else {
                displayValue = selected.value;
            }

            // A single space replaces the number for a missing value, so the label reads "  - "
            // followed by the time.
            String value = !"-".equals(displayValue) ? decimalFormat.format(Double.parseDouble(displayValue)) : " ";

            Bitmap valueTooltipBitmap = createTooltipBitmap(selected.timestamp, value);

            float lastY = yPoints.get(dataCount);

            // The selection is stored so that the next touch is measured against it and a far
            // touch can redraw it.
            selectedX = CurrentX;
            selectedY = lastY;
            tooltipBitmap = valueTooltipBitmap;

            drawTooltip(bitmapCanvas, CurrentX, lastY, noValueForCurrentX, bottomPadding, valueTooltipBitmap);
        } else
            for (int x = 0; x<dataPoints.size(); x++) {
                CurrentX = dataPoints.get(x).first;
                float currentY = yPoints.get(x);
                if (CurrentX > trackingDashX && CurrentX <= lastX && CurrentX >= eventIndexX && trackingDashX >= selectedX - 150 && trackingDashX <= selectedX + 150) {


                    DataPoint selected = dataPoints.get(x).second;

                    String displayValue;
                    Bitmap valueTooltipBitmap;

                    // Points after the first show their value through the format; the first point,
                    // index 0, takes its raw value and always gets the ring.
                    if (x < dataPoints.size() && (x - 1) >= 0) {

                        noValueForCurrentX = ViewUtils.isBlankOrNull(selected.value);

                        if(noValueForCurrentX) {
                            displayValue = "-";
                        } else {
                            displayValue = selected.value;
                        }

                        String value = !"-".equals(displayValue) ? decimalFormat.format(Double.parseDouble(displayValue)) : " ";

                        valueTooltipBitmap = createTooltipBitmap(selected.timestamp, value);
                    } else if (x < dataPoints.size()) {
                        valueTooltipBitmap = createTooltipBitmap(selected.timestamp, selected.value);
                        noValueForCurrentX = false;
                    } else {
                        noValueForCurrentX = false;
                        valueTooltipBitmap = null;
                    }

                    selectedX = CurrentX;
                    selectedY = currentY;
                    tooltipBitmap = valueTooltipBitmap;

                    drawTooltip(bitmapCanvas, CurrentX, currentY, noValueForCurrentX, bottomPadding, valueTooltipBitmap);
                    break;
                } else if (CurrentX > trackingDashX && CurrentX <= lastX && CurrentX >= eventIndexX && selectedX == -1) {
                    DataPoint selected = dataPoints.get(x).second;

                    String displayValue;
                    Bitmap valueTooltipBitmap;

                    if (x < dataPoints.size() && (x - 1) >= 0) {
                        noValueForCurrentX = ViewUtils.isBlankOrNull(selected.value);

                        if(noValueForCurrentX) {
                            displayValue = "-";
                        } else {
                            displayValue = selected.value;
                        }

                        String value = !"-".equals(displayValue) ? decimalFormat.format(Double.parseDouble(displayValue)) : " ";

                        valueTooltipBitmap = createTooltipBitmap(selected.timestamp, value);
                    } else if (x < dataPoints.size()) {
                        valueTooltipBitmap = createTooltipBitmap(selected.timestamp, selected.value);
                        noValueForCurrentX = false;
                    } else {
                        noValueForCurrentX = false;
                        valueTooltipBitmap = null;
                    }

                    selectedX = CurrentX;
                    selectedY = currentY;
                    tooltipBitmap = valueTooltipBitmap;

                    drawTooltip(bitmapCanvas, CurrentX, currentY, noValueForCurrentX, bottomPadding, valueTooltipBitmap);
                    break;
                }
            }

        // redraw the last selection when the touch is far from it
        if(CurrentX > selectedX + 150 || CurrentX < selectedX - 150) {
            // If no point matched, CurrentX holds the last point's x, so the redraw depends on how
            // far that point lies from the selection; after a match CurrentX equals selectedX and
            // nothing is redrawn.
            drawTooltip(bitmapCanvas, selectedX, selectedY, noValueForCurrentX, bottomPadding, tooltipBitmap);
        }
    }



}
