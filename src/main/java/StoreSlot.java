/**
 * One store item: its title, product key, caption and detail.
 */
public final class StoreSlot {
	public Text title;
	public Text key;
	public Text extra;
	public Text caption;
	public Text detail;

	public StoreSlot(Text title, Text key, Text extra, Text caption, Text detail) {
		this.title = title;
		this.key = key;
		this.extra = extra;
		this.caption = caption;
		this.detail = detail;
	}
}
