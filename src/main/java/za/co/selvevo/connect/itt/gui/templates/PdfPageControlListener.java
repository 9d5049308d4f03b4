/*
 * Maps swipes to page changes in a PDF view. It keeps currentPageIndex between 0 and pageCount - 1
 * and animates the zoom image when one exists.
 */
package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.itt.gui.util.SwipeListener;

final class PdfPageControlListener implements SwipeListener {
    final TemplatePdfView view;

    PdfPageControlListener(TemplatePdfView view) {
        this.view = view;
    }

    @Override
    public final void onSwipeLeft() {
        if (this.view.currentPageIndex < this.view.pageCount) {
            TemplatePdfView templatePdfView = this.view;
            // Advanced first, then undone below if it reaches pageCount. With 3 pages, index 2
            // becomes 3, equals pageCount, and drops back to 2 with no page shown.
            templatePdfView.currentPageIndex++;
            if (this.view.currentPageIndex != this.view.pageCount) {
                if (this.view.zoomImageView != null) {
                    this.view.zoomImageView.startAnimation(this.view.slideOutAnimation);
                }
                this.view.showPage(this.view.currentPageIndex);
                return;
            }
            TemplatePdfView templatePdfView2 = this.view;
            templatePdfView2.currentPageIndex--;
        }
    }

    @Override
    public final void onSwipeRight() {
        // At index 0, a right swipe does nothing.
        if (this.view.currentPageIndex > 0) {
            TemplatePdfView templatePdfView = this.view;
            templatePdfView.currentPageIndex--;
            if (this.view.zoomImageView != null) {
                this.view.zoomImageView.startAnimation(this.view.slideInAnimation);
            }
            this.view.showPage(this.view.currentPageIndex);
        }
    }
}
