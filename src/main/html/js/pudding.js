/*
 * Shared script of the app's local pages (packed into assets/HTMLFiles.zip as HTMLFiles/android/html).
 * A page reads what the app gives it from its query string, calls the server API with the token,
 * and talks back to the app by opening "puddingsns://ACTION?name=value&..." links, which
 * PuddingWebViewClient turns into a PuddingWebMessage for the screen's PuddingWebListener.
 * Parameter values reach the screen as they appear in the link (not decoded).
 */
var P = {
	// The API server the pages call (the host of the app's own API classes).
	API: "https://api.backend.example/v1",
	SCHEME: "puddingsns://",

	/** A query parameter of this page, decoded; "" when absent. */
	param: function(name) {
		var q = window.location.search.substring(1).split("&");
		for (var i = 0; i < q.length; i++) {
			var eq = q[i].indexOf("=");
			var key = eq < 0 ? q[i] : q[i].substring(0, eq);
			if (key == name) {
				return eq < 0 ? "" : decodeURIComponent(q[i].substring(eq + 1).replace(/\+/g, " "));
			}
		}
		return "";
	},

	/**
	 * Calls the API. The reply is {"response": ..., "meta": {"code": 200, "error_message": ...}};
	 * ok gets the response when meta.code is 200, fail gets the error message otherwise.
	 */
	api: function(method, path, params, ok, fail) {
		var body = [];
		for (var k in params) {
			if (params[k] !== null && params[k] !== undefined) {
				body.push(encodeURIComponent(k) + "=" + encodeURIComponent(params[k]));
			}
		}
		var query = body.join("&");
		var url = P.API + path;
		if (method == "GET" && query) {
			url += (url.indexOf("?") < 0 ? "?" : "&") + query;
		}
		var xhr = new XMLHttpRequest();
		xhr.open(method, url, true);
		xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		xhr.onreadystatechange = function() {
			if (xhr.readyState != 4) {
				return;
			}
			P.loading(false);
			var json = null;
			try {
				json = JSON.parse(xhr.responseText);
			} catch (e) {
			}
			if (json && json.meta && json.meta.code == 200) {
				ok(json.response);
			} else if (fail) {
				fail(json && json.meta && json.meta.error_message ? json.meta.error_message : "network error");
			}
		};
		P.loading(true);
		xhr.send(method == "GET" ? null : query);
	},

	/**
	 * Sends ACTION with its parameters to the app. Values go as they are, except "&" and "#",
	 * which would end the value; a value the screen decodes itself is passed in encoded.
	 */
	send: function(action, params) {
		var q = [];
		for (var k in params) {
			q.push(k + "=" + String(params[k]).replace(/&/g, "%26").replace(/#/g, "%23"));
		}
		window.location.href = P.SCHEME + action + (q.length ? "?" + q.join("&") : "");
	},

	/** Logs the app in with a login or sign-up reply {uid, token, username, profile_picture}. */
	loginOk: function(r) {
		P.send("LOGINOK", { token: r.token, user_id: r.uid, user_name: r.username, profile_picture: r.profile_picture });
	},

	/** Opens or closes the app's loading dialog (PuddingWebView's "puddingto" interface). */
	loading: function(show) {
		if (window.puddingto) {
			if (show) {
				window.puddingto.openLoadingDialog();
			} else {
				window.puddingto.closeLoadingDialog();
			}
		}
	},

	el: function(tag, cls, text) {
		var e = document.createElement(tag);
		if (cls) {
			e.className = cls;
		}
		if (text !== undefined && text !== null) {
			e.appendChild(document.createTextNode(text));
		}
		return e;
	},

	/** Shows text in the page's #message line. */
	message: function(text) {
		var m = document.getElementById("message");
		m.textContent = text;
		m.style.display = text ? "block" : "none";
	},

	/** Token parameters every logged-in call carries. */
	auth: function(extra) {
		var p = { token: P.param("token"), user_id: P.param("user_id") };
		for (var k in extra) {
			p[k] = extra[k];
		}
		return p;
	},

	/**
	 * A user row: picture and name open the profile (GOPROFILE), and the button follows or
	 * unfollows. user = {id, username, profile_picture, relation_status: [...]}.
	 */
	userRow: function(user, extraParams) {
		var row = P.el("li", "user");
		var img = P.el("img", "pic");
		img.src = user.profile_picture || "";
		row.appendChild(img);
		row.appendChild(P.el("span", "name", user.username));
		var open = function() {
			var p = { user_id: user.id };
			for (var k in extraParams) {
				p[k] = extraParams[k];
			}
			P.send("GOPROFILE", p);
		};
		img.onclick = open;
		row.childNodes[1].onclick = open;
		var rel = user.relation_status || [];
		if (rel.indexOf("self") < 0 && String(user.id) != P.param("user_id")) {
			row.appendChild(P.followButton(user.id, rel));
		}
		return row;
	},

	/** Follow / Following / Requested button that calls the follow API. */
	followButton: function(userId, rel) {
		var b = P.el("button", "follow");
		var state = rel.indexOf("follow") >= 0 ? "follow" : (rel.indexOf("followRequest") >= 0 ? "followRequest" : "");
		var show = function() {
			b.textContent = state == "follow" ? "Following" : (state == "followRequest" ? "Requested" : "Follow");
			b.className = state ? "follow on" : "follow";
		};
		b.onclick = function() {
			var action = state ? "unfollow" : "follow";
			P.api("POST", "/user/" + userId + "/" + action, P.auth({}), function(r) {
				var s = r && r.relation_status ? r.relation_status : [];
				state = action == "unfollow" ? "" : (s.indexOf("followRequest") >= 0 ? "followRequest" : "follow");
				show();
				P.followed += action == "follow" ? 1 : -1;
			}, P.message);
		};
		show();
		return b;
	},

	/** Follows made on this page (suggestedFriends reports it to the app). */
	followed: 0,

	/** Fills the #list element with user rows; an empty list shows #empty. */
	users: function(list, extraParams) {
		var ul = document.getElementById("list");
		ul.innerHTML = "";
		list = list || [];
		for (var i = 0; i < list.length; i++) {
			ul.appendChild(P.userRow(list[i], extraParams));
		}
		var empty = document.getElementById("empty");
		if (empty) {
			empty.style.display = list.length ? "none" : "block";
		}
	}
};

/** The app's option menu "Top" calls this. */
function scrollTop() {
	window.scrollTo(0, 0);
}
