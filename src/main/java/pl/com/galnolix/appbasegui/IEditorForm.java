package pl.com.galnolix.appbasegui;

/**
 * Okno edytora utworzone, ale jeszcze nie pokazane (IUiToolkit.createAsModalDialogDoNothingOnClose).
 */
public interface IEditorForm {
}
