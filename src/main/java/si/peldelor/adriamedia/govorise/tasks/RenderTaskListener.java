/*
 * Callback interface that takes the int index of an item whose rendering completed.
 */
package si.peldelor.adriamedia.govorise.tasks;

public interface RenderTaskListener {
	public void OnRenderComplete(int index);
}
