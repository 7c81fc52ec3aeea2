/*
 * Covers two reply shapes in one class. Parsing fills only the keys the reply contains and leaves
 * the other fields null, so an instance normally has just one group of fields set.
 */
package com.eltarix.pudding.data;

/**
 * Reply to an SNS login or an entry of the linked SNS list. A login reply carries type
 * ("register", "mapping" or "login"), register_id and, for a known user, authorize. A list entry
 * carries site_type ("FB", "TW", "TB", "FK"), screen_name, token and secret_key.
 */
public class ConnectedUser extends BaseObject {

	private static final long serialVersionUID = -5251452937624453170L;

	/**
	 * Set from a login reply; normally null in a list entry.
	 */
	private String type = null;
	private String register_id = null;
	private Authorize authorize = null;

	/**
	 * Set from a list entry; normally null in a login reply.
	 */
	private String site_type = null;
	private String screen_name = null;
	/**
	 * Not the same value as Authorize.token: this one belongs to the linked SNS account entry,
	 * while that one belongs to the app session.
	 */
	private String token = null;
	private String secret_key = null;

	/**
	 * The app session of the user the SNS account belongs to.
	 */
	public static class Authorize extends BaseObject {

		/**
		 * Authorize inherits Serializable from BaseObject; this is needed because ConnectedUser
		 * holds one and serializes it along with itself.
		 */
		private static final long serialVersionUID = 4919624612815271012L;

		private String uid = null;
		private String token = null;
		private String username = null;
		private String profile_picture = null;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getProfile_picture() {
			return profile_picture;
		}

		public void setProfile_picture(String profile_picture) {
			this.profile_picture = profile_picture;
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRegister_id() {
		return register_id;
	}

	public void setRegister_id(String register_id) {
		this.register_id = register_id;
	}

	/**
	 * Null when the reply has no authorize object.
	 */
	public Authorize getAuthorize() {
		return authorize;
	}

	public void setAuthorize(Authorize authorize) {
		this.authorize = authorize;
	}

	public String getSite_type() {
		return site_type;
	}

	public void setSite_type(String site_type) {
		this.site_type = site_type;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret_key() {
		return secret_key;
	}

	public void setSecret_key(String secret_key) {
		this.secret_key = secret_key;
	}
}
