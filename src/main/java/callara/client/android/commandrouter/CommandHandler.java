package callara.client.android.commandrouter;

/**
 * Base of the link handlers. A subclass carries @HandlerAlias and serves each of its
 * @CommandAlias methods; the first parameter of such a method is the caller's context object, the
 * others carry @ParamAlias.
 */
public abstract class CommandHandler {
}
