package lab.bucket.tools.com.database_repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Action;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

/**
 * Process-wide store of plain objects with a Long _id field, kept by Cupboard in one SQLite
 * database. A type must be registered before it is stored; its table is created then. Every
 * operation runs on the thread that subscribes.
 */
public class DatabaseRepository {

    private static final String DATABASE_NAME = "database_repository.db";
    /**
     * Staying at 1 keeps onUpgrade from running. Schema changes go through registerTypes.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseRepository instance;

    // Annotations on, so that @Ignore fields are left out of the tables.
    private final Cupboard cupboard = new CupboardBuilder().useAnnotations().build();
    private final SQLiteOpenHelper openHelper;

    private DatabaseRepository(Context context) {
        openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static DatabaseRepository getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity.
            instance = new DatabaseRepository(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase database() {
        // SQLiteOpenHelper opens the file on the first call and then returns the same open
        // database. Only the first call does the opening work.
        return openHelper.getWritableDatabase();
    }

    /**
     * Creates the type's table, or adds the columns it lacks.
     */
    public void registerType(Class type) {
        registerTypes(Collections.<Class>singletonList(type));
    }

    /**
     * Registers all the types, then creates or upgrades their tables in one pass.
     */
    public synchronized void registerTypes(List<Class> types) {
        for (Class type : types) {
            // Skipping known types lets the same class be registered again without error.
            if (!cupboard.isRegisteredEntity(type)) {
                cupboard.register(type);
            }
        }
        // upgradeTables covers every registered type, including those registered by earlier calls.
        cupboard.withDatabase(database()).upgradeTables();
    }

    /**
     * Inserts the object, or replaces the row with its _id when that is set, and emits it with
     * its _id filled in.
     */
    public <T> Single<T> put(final T object) {
        // Nothing is written until subscription, and each subscription writes again.
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                cupboard.withDatabase(database()).put(object);
                return object;
            }
        });
    }

    /**
     * Emits the stored object, or completes empty when no row has that id.
     */
    public <T> Observable<T> get(final Class<T> type, final long id) {
        // Cupboard returns null for a missing row. Maybe.fromCallable turns that null into an
        // empty completion rather than an error.
        return Maybe.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                return cupboard.withDatabase(database()).get(type, id);
            }
        }).toObservable();
    }

    public <T> Single<List<T>> getAll(final Class<T> type) {
        return Single.fromCallable(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                // Emits an empty list when the table has no rows.
                return cupboard.withDatabase(database()).query(type).list();
            }
        });
    }

    /**
     * Deletes the row with the object's _id.
     */
    public <T> Completable delete(final T object) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                cupboard.withDatabase(database()).delete(object);
            }
        });
    }

    public <T> Completable deleteAll(final Class<T> type) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                // A null selection deletes every row of the type's table.
                cupboard.withDatabase(database()).delete(type, null);
            }
        });
    }
}
