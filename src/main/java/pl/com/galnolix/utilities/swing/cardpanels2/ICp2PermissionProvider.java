/*
 * Gives a yes or no answer for each panel operation; OpenConfigFromPanel is the only operation
 * defined.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

/**
 * Uprawnienia do operacji na panelach kart.
 */
public interface ICp2PermissionProvider {

	public enum ICp2Operations { OpenConfigFromPanel }

	public boolean isOperationAllowed(ICp2Operations operation);
}
