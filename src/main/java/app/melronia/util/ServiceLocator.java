package app.melronia.util;

/**
 * Created by TimelineLoader on each parse; it holds nothing.
 */
public class ServiceLocator {
}
