/*
 * Unchecked exception carrying only a message, so throwers need not declare it.
 */
package dot.services;

public class RequirementMissingException extends RuntimeException {

	private static final long serialVersionUID = -8657660278560765383L;

	public RequirementMissingException(String message) {
		super(message);
	}

}
