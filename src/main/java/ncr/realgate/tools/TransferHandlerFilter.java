/*
 * A TransferHandler that forwards each drag, clipboard, import and icon call it overrides to the
 * handler given at construction. A component can carry this wrapper while those operations behave
 * as the inner handler's. Methods not overridden here keep the TransferHandler base behaviour
 * instead of the wrapped handler's.
 */
package ncr.realgate.tools;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/*
 * Filter class to devide TextField and Table CopyPaste/DragDrop
 */
public class TransferHandlerFilter extends javax.swing.TransferHandler{
    /**
     * Every overridden method dereferences h, so a null handler makes each call throw
     * NullPointerException.
     */
    TransferHandler h;

    public TransferHandlerFilter(TransferHandler initHandler){
        h = initHandler;
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] flvs) {
        return  h.canImport(comp,flvs);
    }

    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        h.exportAsDrag(comp,e,action);
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard cb, int action) {
        h.exportToClipboard(comp,cb,action);
    }

    @Override
    public int getSourceActions(JComponent c) {
        return h.getSourceActions(c);
    }

    @Override
    public Icon getVisualRepresentation(Transferable t) {
        return h.getVisualRepresentation(t);
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        return h.importData(comp,t);
    }
}
