/*
 * Static setup that creates one shared ApiClientFactory of kind 0 and constructs "profile" and
 * "email" Scope objects.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

public abstract class SignInScopes {

	public static final ApiClientFactory SCOPE_BUILDER;
	static {
		ApiClientFactory scopesBuilder;
		scopesBuilder = new ApiClientFactory(0);
		SCOPE_BUILDER = scopesBuilder;

		new Scope("profile");

		new Scope("email");
	}
}
