package control;

/**
 * The download engine as seen by its tasks: it hands out the source handler they fetch through.
 */
public interface DownloadCoordinator {

    SourceHandler getSourceHandler();
}
