package app.transcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all registered {@link app.transcode.ResourceTranscoder}s.
 */
public class TranscoderRegistry {
    /**
     * Kept in registration order; lookups take the first matching entry, so earlier registrations
     * win over later ones.
     */
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Adds the given {@link app.transcode.ResourceTranscoder} for the given class pair.
     *
     * @param resourceClass The class of the data that we want to transcode from.
     * @param transcodeClass The class of the data we want to transcode to.
     * @param transcoder The transcoder for converting data of the resource class to data of the
     * transcode class.
     */
    public synchronized  void register(Class resourceClass,
                                        Class transcodeClass,
                                        ResourceTranscoder transcoder) {
        // Every method is synchronized, so registration and lookups from several threads see one
        // consistent list.
        entries.add(new Entry(resourceClass, transcodeClass, transcoder));
    }

    /**
     * Returns a list of class pairs that can be used to create a registered
     * {@link ResourceTranscoder}.
     *
     * @param resourceClass The base resource class the desired transcodable classes will be
     * assignable from.
     * @param transcodeClass The base transcoded class the desired transcodable classes will be
     * assignable to.
     */
    public synchronized  List getTranscodeClasses(Class resourceClass,
                                                             Class transcodeClass) {
        List classes = new ArrayList<>();
        // A resource already assignable to the target needs no transcoder, so only the target
        // class is listed.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            classes.add(transcodeClass);
            return classes;
        }
        for (Entry entry : entries) {
            if (entry.matches(resourceClass, transcodeClass)) {
                // The requested class is added once per matching entry, so several matches give
                // repeats; an empty list means no route to the target.
                classes.add(transcodeClass);
            }
        }
        return classes;
    }


    /**
     * Returns the {@link app.transcode.ResourceTranscoder} previously registered for the given pair
     * of classes. If the transcode class is assignable from the resource class, a pass through
     * {@link ResourceTranscoder} that returns its input unmodified is returned. If no
     * {@link app.transcode.ResourceTranscoder} was registered for the given classes, an
     * {@link IllegalArgumentException} is thrown.
     *
     * @param resourceClass The base resource class the desired transcodable classes will be
     * assignable from.
     * @param transcodeClass The base transcoded class the desired transcodable classes will be
     * assignable to.
     */
    public synchronized  ResourceTranscoder getTranscoder(Class resourceClass,
                                                             Class transcodeClass) {
        // Checked before the entries, so the identity transcoder wins even when a specific one is
        // registered for the pair.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            return IdentityTranscoder.getInstance();
        }

        for (Entry entry : entries) {
            if (entry.matches(resourceClass, transcodeClass)) {
                return entry.transcoder;
            }
        }
        // Reached only when neither the identity check nor any entry matches.
        throw new IllegalArgumentException("No transcoder registered to transcode from" + " " + resourceClass
                + " to " + transcodeClass);
    }

    @SuppressWarnings("rawtypes")
    private static final class Entry {
        private final Class resourceClass;
        final ResourceTranscoder transcoder;
        private final Class transcodeClass;

        Entry(Class resourceClass, Class transcodeClass,
               ResourceTranscoder transcoder) {
            this.resourceClass = resourceClass;
            this.transcodeClass = transcodeClass;
            this.transcoder = transcoder;
        }

        /**
         * Accepts a requested resource that is this entry's class or a subclass, and a target that
         * can hold this entry's output: an entry Drawable to byte[] matches a request
         * BitmapDrawable to byte[].
         */
        public boolean matches(Class resourceClass, Class transcodeClass) {
            return this.resourceClass.isAssignableFrom(resourceClass)
                    && transcodeClass.isAssignableFrom(this.transcodeClass);
        }
    }
}
