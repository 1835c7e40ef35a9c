package migration;

import app.sqlite.SupportDatabase;

/**
 * Base class for database migrations.
 */
public abstract class Migration {

    public final int startVersion;
    public final int endVersion;

    /**
     * Holds the version this migration upgrades from and the version it leaves; their order is not
     * checked.
     */
    public Migration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    /**
     * Runs the migration from startVersion to endVersion.
     *
     * @param database The database instance
     */
    public abstract void migrate(SupportDatabase database);

}
