/*
 * Declares factories for modal progress dialogs. One lets the caller choose to show a description,
 * a counter and a bar; the other is animated. Both take a maximum position and can optionally be
 * cancelled.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;

/**
 * Tworzy modalne okna postępu blokujące wątek operacji.
 */
public interface IVisualBlockingProgressProvider {

	BlockingProgressListener createBlockingProgressDialog(String title, int progressMaxPos, boolean showDescription,
			boolean showCounter, boolean showProgressBar, boolean cancelable);

	TUiBlockingListener createBlockingProgressAnimDialog(String title, int progressMaxPos, boolean cancelable);
}
