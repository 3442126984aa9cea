package pl.com.galnolix.crm.workflow.base;

import javax.swing.JPanel;

/**
 * Interfejs UI czynnosci obiegu dokumentow: panel czynnosci w zakladce TWorkflowUiEngine.
 */
public interface IWorkflowActionUi
{
  /**
   * Kontener panelu czynnosci.
   */
  public interface IWorkflowActionUiContainer
  {
    /** Panel czynnosci zmienil zawartosc: kontener przebudowuje widok. */
    public void validate();
  }

  /**
   * Tworzy panel czynnosci.
   */
  public JPanel create(IWorkflowActionUiContainer inCont) throws Exception;
}
