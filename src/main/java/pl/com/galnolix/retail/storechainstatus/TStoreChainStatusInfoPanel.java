/*
 * Shows store-chain status buttons, each keyed by a BtnInfoStatus constant, and tracks servers
 * that have no connection: a main server plus additional servers keyed by name. Callers update the
 * container returned by getsCServerNoConnectedContainer and then call reload. reload shows or
 * hides the NoConnected exclamation button to match the container. Clicking that button opens a
 * modal editor over the same container, using the icons and key given to the constructor.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.storechainstatus.ui.TVEListNoConnectedScServer;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.fields.TInfoPanel;

public class TStoreChainStatusInfoPanel extends TInfoPanel {
	
	private static final long serialVersionUID = 1L;
	
	public TStoreChainStatusInfoPanel(IUiToolkit toolkit,Font shortcutsFont,String banerTitle,int width,IVirtualIcon locYesIcon,IVirtualKey locYesKey,ImageIcon locPyramidIcon){
		super(toolkit,shortcutsFont,banerTitle,width);
		setApplicationName("ScStatus");
		disableClock();
		setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 7));
		// reload and the click listener read this container without a null check, so it must exist
		// before either runs.
		locSCServerNoConnectedContainer = new SCServerNoConnectedContainer();
		
		this.locYesIcon = locYesIcon;
		this.locYesKey = locYesKey;
		this.locPyramidIcon = locPyramidIcon;
	}
	
	/**
	 * The enum constant's toString result, e.g. "NoConnected", becomes the base panel's string
	 * button id, so the string-based add, remove and contains calls agree on the key.
	 */
	public void addButton(BtnInfoStatus btn,String text, IVirtualIcon icon, ActionListener actionListener){
		super.addButton(btn.toString(),text, icon, actionListener);
	}
	
	public void removeButton(BtnInfoStatus btn){
		super.removeButton(btn.toString());
	}
	
	public boolean containsButton(BtnInfoStatus btn){
		return super.containsButton(btn.toString());
	}
	
	public void reload(){
		// Example: with no main server and one additional server, the button is added; once both
		// are empty, it is removed.
		if(locSCServerNoConnectedContainer.mainServer!=null || locSCServerNoConnectedContainer.additionalServers.size() > 0){
			addButton(BtnInfoStatus.NoConnected, "", TCommonIconResource.MB_EXCLAMATION, new BtnNoConnectedActionListener());
		}else{
			removeButton(BtnInfoStatus.NoConnected);
		}
	}
	
	private class BtnNoConnectedActionListener implements ActionListener{

		public void actionPerformed(ActionEvent evt) {
			// A new editor is built on each click over the live container, so it shows the state
			// at that moment.
			TVEListNoConnectedScServer tVEListNoConnectedScServer = new TVEListNoConnectedScServer(locUiToolkit,locSCServerNoConnectedContainer,locYesIcon,locYesKey,locPyramidIcon);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tVEListNoConnectedScServer, false);
		}
		
	}
	
	public static class SCServerNoConnectedContainer{
		private SCServerNoConnected mainServer;
		private HashMap<String, SCServerNoConnected> additionalServers = new HashMap<>();
		
		public SCServerNoConnected getMainServer(){
			return mainServer;
		}

		public void addMainServer(SCServerNoConnected mainServer) {
			this.mainServer = mainServer;
		}
		
		public void removeMainServer(){
			this.mainServer = null;
		}
		
		public void addAddtionalServer(SCServerNoConnected cs){
			// A duplicate name is ignored, so the first object stored under that name is kept.
			if(additionalServers.containsKey(cs.name)){
				return;
			}
			additionalServers.put(cs.name, cs);
		}
		
		/**
		 * Only touches the additional servers; the main server is cleared through
		 * removeMainServer.
		 */
		public void removeServer(SCServerNoConnected cs){
			if(!additionalServers.containsKey(cs.name)){
				return;
			}
			additionalServers.remove(cs.name);
		}
		
		/**
		 * Returns the stored map itself, so changes made through it affect the next reload.
		 */
		public HashMap<String,SCServerNoConnected> getAdditionalServers(){
			return additionalServers;
		}

	}
	
	public static class SCServerNoConnected {
		private String name;
		private IDateTime dt;
		
		public SCServerNoConnected(String name,IDateTime dt){
			this.name = name;
			this.dt = dt;
		}
		
		public String getName(){
			return name;
		}
		
	}
	
	private SCServerNoConnectedContainer locSCServerNoConnectedContainer = null;
	private IVirtualIcon locYesIcon;
	private IVirtualKey locYesKey;
	private ImageIcon locPyramidIcon;
	
	public enum BtnInfoStatus{
		NoConnected,
		RequiredRestartFromBufforPos,
		RequiredRestartFromGroups;
	}

	public SCServerNoConnectedContainer getsCServerNoConnectedContainer() {
		return locSCServerNoConnectedContainer;
	}

	
	
}
