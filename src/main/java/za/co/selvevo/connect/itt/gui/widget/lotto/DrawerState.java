package za.co.selvevo.connect.itt.gui.widget.lotto;

/**
 * States of a LottoDrawer: CLOSED shows the wheels and buttons (the board is being filled),
 * DRAWING_INST only the header, ADD_FOR_SELECTION the header and the chosen numbers.
 */
final class DrawerState {

   static final int CLOSED = 0;
   static final int DRAWING_INST = 1;
   static final int ADD_FOR_SELECTION = 2;

   private DrawerState() {
   }
}
