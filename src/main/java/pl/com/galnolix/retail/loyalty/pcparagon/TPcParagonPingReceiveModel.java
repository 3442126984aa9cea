/*
 * Holds the data that Jackson reads from the ping response body in
 * TPCParagonServiceClient.pingRequest. The JSON is expected to carry a serverParams object with
 * the server version, tenant, license info and token installation id.
 */
package pl.com.galnolix.retail.loyalty.pcparagon;

public class TPcParagonPingReceiveModel {
	
	private ServerParams serverParams = null;

	/**
	 * The no-argument constructor and the setters let Jackson's ObjectMapper create and fill the
	 * object.
	 */
	public TPcParagonPingReceiveModel() {
	}

	public TPcParagonPingReceiveModel(ServerParams serverParams) {
		this.serverParams = serverParams;
	}

	public ServerParams getServerParams() {
		return serverParams;
	}

	public void setServerParams(ServerParams serverParams) {
		this.serverParams = serverParams;
	}

	/**
	 * Static, so Jackson can create it without an enclosing TPcParagonPingReceiveModel instance.
	 */
	public static class ServerParams {

		/**
		 * Stays null when the JSON omits the matching property.
		 */
		String serverVersion = null;
		String tenant = null;
		String licenseInfo = null;
		String tokenInstId = null;
		
		public ServerParams() {
			super();
		}

		public ServerParams(String serverVersion, String tenant, String licenseInfo, String tokenInstId) {
			super();
			this.serverVersion = serverVersion;
			this.tenant = tenant;
			this.licenseInfo = licenseInfo;
			this.tokenInstId = tokenInstId;
		}

		public String getServerVersion() {
			return serverVersion;
		}

		public void setServerVersion(String serverVersion) {
			this.serverVersion = serverVersion;
		}

		public String getTenant() {
			return tenant;
		}

		public void setTenant(String tenant) {
			this.tenant = tenant;
		}

		public String getLicenseInfo() {
			return licenseInfo;
		}

		public void setLicenseInfo(String licenseInfo) {
			this.licenseInfo = licenseInfo;
		}

		public String getTokenInstId() {
			return tokenInstId;
		}

		public void setTokenInstId(String tokenInstId) {
			this.tokenInstId = tokenInstId;
		}
	}
}
