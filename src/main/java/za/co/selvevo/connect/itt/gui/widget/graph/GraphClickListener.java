/*
 * Handles the range buttons of a Graph by view id. Every click first calls onGraphLoading. The
 * matching case then moves the selected highlight to the clicked button, shows the progress layout
 * and, if its template exists, rewrites the graph's type, uiid, parent, variance and intraday
 * flag. Intraday reads intradayTemplate and the "graphpoint" topic. The four history ranges share
 * historyTemplate and "historygraphpoint" and differ only in their TimeRange variance. A topic
 * that has already produced points is redrawn from stored data with loadPoints; otherwise
 * loadGraph requests it.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

import android.view.View;
import android.widget.Button;

import za.co.selvevo.connect.session.R;

final class GraphClickListener implements View.OnClickListener {

    /**
     * Shared with the Graph that created it; all state is read and written through its public
     * fields.
     */
    final Graph graph;

    GraphClickListener(Graph graph) {
        this.graph = graph;
    }

    @Override
    public final void onClick(View view) {
        final int id = view.getId();

        // Runs for every id, including ones no case handles. When a case's template is null,
        // nothing after this reports back to the listener.
        graph.listener.onGraphLoading();

        switch (id) {
            case R.id.interDay:
                // The previous and clicked views are cast to Button, so every view wired to this
                // listener must be a Button or the cast throws.
                if (graph.selectedView != null) {
                    graph.selectedView.setSelected(false);
                    ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                            .text_color_gray));
                }
                // The clicked button becomes the single selected one in teal, and the previous one
                // returns to gray.
                view.setSelected(true);
                graph.selectedView = view;
                graph.selectedView.setSelected(true);
                ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                        .text_teal));


                // Shown on each range click; no code here hides it again.
                if (graph.progressLayout != null) {
                    graph.progressLayout.setVisibility(View.VISIBLE);
                }


                // Without an intraday template the button highlight still moves, but the graph
                // keeps its previous type, parent and data.
                if (graph.intradayTemplate != null) {
                    // Set before loading because loadPoints passes variance to graphImage before
                    // rendering.
                    graph.variance = TimeRange.INTRADAY;
                    graph.graphType = graph.intradayTemplate.getAttribute("type");
                    graph.uiId = graph.intradayTemplate.getAttribute("uiid");
                    graph.parentId = graph.intradayTemplate.getAttribute("parent");
                    graph.intraday = true;

                    // intradayLoaded is true only after an earlier loadPoints("graphpoint") found
                    // points; until then a new request is made.
                    if (!graph.intradayLoaded) {
                        graph.loadGraph();
                    } else {
                        graph.loadPoints("graphpoint");
                    }
                }
                break;

            // Uses the same history template and topic as the other history ranges; only the
            // variance differs.
            case R.id.oneMonth:
                if (graph.selectedView != null) {
                    graph.selectedView.setSelected(false);
                    ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                            .text_color_gray));
                }
                view.setSelected(true);
                graph.selectedView = view;
                graph.selectedView.setSelected(true);
                ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                        .text_teal));

                if (graph.progressLayout != null) {
                    graph.progressLayout.setVisibility(View.VISIBLE);
                }

                if (graph.historyTemplate != null) {
                    // After one month has loaded, clicking one year calls
                    // loadPoints("historygraphpoint") with variance ONE_YEAR. It reuses the stored
                    // entities and makes no new request.
                    graph.variance = TimeRange.ONE_MONTH;
                    graph.graphType = graph.historyTemplate.getAttribute("type");
                    graph.uiId = graph.historyTemplate.getAttribute("uiid");
                    graph.parentId = graph.historyTemplate.getAttribute("parent");
                    graph.intraday = false;

                    // historyLoaded is shared by all four history buttons, so loading any one of
                    // them marks them all as loaded.
                    if (!graph.historyLoaded) {
                        graph.loadGraph();
                    } else {
                        graph.loadPoints("historygraphpoint");
                    }
                }

                break;


            // Same steps as one month, with variance SIX_MONTHS.
            case R.id.sixMonths:
                if (graph.selectedView != null) {
                    graph.selectedView.setSelected(false);
                    ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                            .text_color_gray));
                }
                view.setSelected(true);
                graph.selectedView = view;
                graph.selectedView.setSelected(true);
                ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                        .text_teal));

                if (graph.progressLayout != null) {
                    graph.progressLayout.setVisibility(View.VISIBLE);
                }

                if (graph.historyTemplate != null) {
                    graph.variance = TimeRange.SIX_MONTHS;
                    graph.graphType = graph.historyTemplate.getAttribute("type");
                    graph.uiId = graph.historyTemplate.getAttribute("uiid");
                    graph.parentId = graph.historyTemplate.getAttribute("parent");
                    graph.intraday = false;

                    if (!graph.historyLoaded) {
                        graph.loadGraph();
                    } else {
                        graph.loadPoints("historygraphpoint");
                    }
                }
                break;


            // Same steps as one month, with variance ONE_YEAR.
            case R.id.oneYear:
                if (graph.selectedView != null) {
                    graph.selectedView.setSelected(false);
                    ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                            .text_color_gray));
                }
                view.setSelected(true);
                graph.selectedView = view;
                graph.selectedView.setSelected(true);
                ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                        .text_teal));

                if (graph.progressLayout != null) {
                    graph.progressLayout.setVisibility(View.VISIBLE);
                }



                if (graph.historyTemplate != null) {
                    graph.variance = TimeRange.ONE_YEAR;
                    graph.graphType = graph.historyTemplate.getAttribute("type");
                    graph.uiId = graph.historyTemplate.getAttribute("uiid");
                    graph.parentId = graph.historyTemplate.getAttribute("parent");
                    graph.intraday = false;
                    if (!graph.historyLoaded) {
                        graph.loadGraph();
                    } else {
                        graph.loadPoints("historygraphpoint");
                    }
                }
                break;


            // Same steps as one month, with variance FIVE_YEARS.
            case R.id.fiveYears:
                if (graph.selectedView != null) {
                    graph.selectedView.setSelected(false);
                    ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                            .text_color_gray));
                }
                view.setSelected(true);
                graph.selectedView = view;
                graph.selectedView.setSelected(true);
                ((Button) graph.selectedView).setTextColor(graph.context.getResources().getColor(R.color
                        .text_teal));

                if (graph.progressLayout != null) {
                    graph.progressLayout.setVisibility(View.VISIBLE);
                }

                if (graph.historyTemplate != null) {
                    graph.variance = TimeRange.FIVE_YEARS;
                    graph.graphType = graph.historyTemplate.getAttribute("type");
                    graph.uiId = graph.historyTemplate.getAttribute("uiid");
                    graph.parentId = graph.historyTemplate.getAttribute("parent");
                    graph.intraday = false;
                    if (!graph.historyLoaded) {
                        graph.loadGraph();
                    } else {
                        graph.loadPoints("historygraphpoint");
                    }
                }
                break;

        }
    }
}
