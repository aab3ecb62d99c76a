/**
 * Adds nothing to DelegatingHandler; it only gives a final concrete type.
 */
public final class DefaultInputHandler extends DelegatingHandler
{
}
