/*
 * Callbacks and labels for a dialog that picks documents from an IDocumentList, including handling
 * of several selected documents and printing.
 */
package pl.com.galnolix.appbasegui;

public interface IDocumentListSelectionAccepter {
  public void onSelected( int pIdx );
  public void onSelectedAdditionalButton( int pIdx );
  public String getTitleDialog(  );
  public String getTitleAcceptButton(  );
  public IDocumentList getList(  );
  public boolean onMultiSelect( TDocumentSelected[] pDocumentIdList );
  public String getPrintTitle(  );
  public boolean isPrintAvailable(  );
  
  public boolean isCloseOnClick( );
  public boolean isReplaceOkButtonPrintButton( );
  public String getTitleAdditionalButton( );
}
