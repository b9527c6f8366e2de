/*
 * Declares the email, username and URI accessors every user model provides.
 */
package net.lansavo.pensmessenger.app.model;

public interface IUser {

	public abstract String getEmail();

	public abstract String getUsername();

	public abstract String getUri();

}
