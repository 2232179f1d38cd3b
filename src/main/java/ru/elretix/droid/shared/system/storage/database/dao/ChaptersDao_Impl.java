/*
 * Stores and reads per-book chapter lists in the books_chapters table through Room, each row
 * pairing an integer bookId with a chapters column that holds the list as text. put and
 * deleteByBookId write inside an explicit transaction, while getAll and getByBookId read without
 * one and take a cancellation signal. A single DatabaseConverters instance turns the
 * List<BookPart> into a string on insert and back into a list on read, so both directions depend
 * on the same format. Every public operation takes a Continuation and hands its work to
 * CoroutinesRoom.execute, which suspends the caller until the database work finishes.
 */
package ru.elretix.droid.shared.system.storage.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ru.elretix.droid.shared.entity.BookPart;
import ru.elretix.droid.shared.entity.LocalChapters;
import ru.elretix.droid.shared.system.storage.database.DatabaseConverters;

public final class ChaptersDao_Impl implements ChaptersDao {

    /**
     * All four operations run their queries and transactions against this database.
     */
    private final RoomDatabase db;

    /**
     * Built once in the constructor. Because its query uses INSERT OR REPLACE, a row that
     * conflicts on a unique or primary key is replaced instead of raising an error.
     */
    private final EntityInsertionAdapter<LocalChapters> insertionAdapterOfLocalChapters;

    /**
     * Converts the chapter list to text in bind and back to a list in both readers.
     */
    private final DatabaseConverters databaseConverters = new DatabaseConverters();

    /**
     * Reusable DELETE statement that deleteByBookId acquires before use and releases afterwards.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteByBookId;

    public ChaptersDao_Impl(final RoomDatabase database) {
        this.db = database;
        this.insertionAdapterOfLocalChapters = new EntityInsertionAdapter<LocalChapters>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `books_chapters` (`bookId`,`chapters`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final LocalChapters value) {
                // Placeholder 1 takes bookId and placeholder 2 takes chapters, which matches the
                // column order in the INSERT.
                stmt.bindLong(1, value.getBookId());
                final String _tmp = databaseConverters.fromBookChapters(value.getChapters());
                // A null from the converter is bound as SQL NULL, because bindString is only given
                // non-null text.
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
            }
        };
        this.preparedStmtOfDeleteByBookId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM books_chapters WHERE bookId = ?";
                return _query;
            }
        };
    }

    @Override
    public Object put(final LocalChapters chapters, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The insert commits only if setTransactionSuccessful is reached. If insert
                // throws, that call is skipped and endTransaction rolls the change back.
                db.beginTransaction();
                try {
                    insertionAdapterOfLocalChapters.insert(chapters);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByBookId(final int id, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The id is bound before the transaction starts. The finally block hands the
                // statement back even if the delete throws, so the shared statement is never left
                // acquired.
                final SupportSQLiteStatement _stmt = preparedStmtOfDeleteByBookId.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, id);
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    preparedStmtOfDeleteByBookId.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(final Continuation<? super List<LocalChapters>> continuation) {
        final String _sql = "SELECT * FROM books_chapters";
        // Zero bind arguments, since this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false marks this as a read that opens no transaction. The cancellation signal lets a
        // cancelled coroutine stop the running query.
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<LocalChapters>>() {
            @Override
            public List<LocalChapters> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
                    final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chapters");
                    // The list is sized to the row count. An empty table yields an empty list, not
                    // null.
                    final List<LocalChapters> _result = new ArrayList<LocalChapters>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final LocalChapters _item;
                        final int _tmpBookId;
                        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                        final List<BookPart> _tmpChapters;
                        final String _tmp;
                        // A NULL chapters column passes null to toBookChapters, and the row gets
                        // whatever that converter returns for null.
                        if (_cursor.isNull(_cursorIndexOfChapters)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfChapters);
                        }
                        _tmpChapters = databaseConverters.toBookChapters(_tmp);
                        _item = new LocalChapters(_tmpBookId,_tmpChapters);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Closing the cursor and releasing the query in finally returns the pooled
                    // query even when mapping a row throws.
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getByBookId(final int id, final Continuation<? super LocalChapters> continuation) {
        final String _sql = "SELECT * FROM books_chapters WHERE bookId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<LocalChapters>() {
            @Override
            public LocalChapters call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
                    final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chapters");
                    final LocalChapters _result;
                    // Only the first row is read. If no row matches id, the method returns null,
                    // so callers must handle a book with no stored chapters.
                    if(_cursor.moveToFirst()) {
                        final int _tmpBookId;
                        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
                        final List<BookPart> _tmpChapters;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfChapters)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfChapters);
                        }
                        _tmpChapters = databaseConverters.toBookChapters(_tmp);
                        _result = new LocalChapters(_tmpBookId,_tmpChapters);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Reports an empty list of converter classes for the database to supply, because this class
     * creates its own DatabaseConverters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
