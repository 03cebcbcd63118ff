/*
 * Declares an empty class with no fields or methods.
 */
package si.peldelor.adriamedia.govorise.video;

public class VideoAdapter
{
}
