/*
 * Lists the app lifecycle events; each constant gives, through its own getLogName, the text that
 * AppLog writes as the ACT field.
 */
package cn.zenrevik.base.log.sevicelevel.bean;

public enum AppLog$LogType {
	UNKNOWN() {
		public String getLogName() {
			return "APP_UNKNOWN_STATUS";
		}
	},Start() {
		public String getLogName() {
			return "APP_START";
		}
	}, Exit() {
		public String getLogName() {
			return "APP_EXIT";
		}
	}, Show() {
		public String getLogName() {
			return "APP_SHOW";
		}
	}, Hide() {
		public String getLogName() {
			return "APP_HIDE";
		}
	};

	public abstract String getLogName();
}
