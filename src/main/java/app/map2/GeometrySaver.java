/*
 * Saves an edited map line or area: saveGeometry snapshots the DrawPath into a PendingGeometry,
 * fetches the matching record from the view, and depending on isOnline either syncs with the
 * server first or saves locally at once. The online path runs queryGeometry, then editGeometry
 * with the returned bean, and only after the edit response saves locally. Local saves go through
 * the dispatcher when one exists, and the vertex string lands in the record's host (lines) or
 * comment (areas) field before the view is told to update. Loading is shown when the query starts
 * and hidden on failure, a null bean or the edit response.
 */
package app.map2;

import app.circle.model.ExtendedRecord;
import app.circle.model.SummaryRecord;
import app.dispatch.TranslateDispatcher;
import app.drawing.DrawPath;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.RetryWithDelay;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;
import com.zalronex.coordinatemap.DataModel.model.Res.ResAddMapGeometry;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class GeometrySaver {
    private final TranslateDispatcher dispatcher;
    private final GeometryView view;

    /**
     * Snapshot taken before any network call: type picks line (1) or area handling, geometryId is
     * the path's timestamp, shape is the formatted vertex string, and points is a new list copied
     * from the path's coordinates, so later changes to the path's own list don't alter what gets
     * saved.
     */
    public static final class PendingGeometry {
        final long geometryId;
        final List points;
        final String shape;
        final int type;

        PendingGeometry(int type, long geometryId, String shape, List points) {
            this.type = type;
            this.geometryId = geometryId;
            this.shape = shape;
            this.points = points;
        }
    }


    /**
     * Host callbacks; the Rx observers below call them on the Android main thread because of
     * observeOn, while saveGeometry calls them on its caller's thread.
     */
    public static interface GeometryView {
        BaseApi getApi();

        ExtendedRecord getArea(long geometryId);

        SummaryRecord getLine(long geometryId);

        boolean isOnline();

        void hideLoading();

        void showError(Throwable error);

        void showLoading();

        void showMessage(String message);

        void updateArea(ExtendedRecord area);

        void updateLine(SummaryRecord line);
    }

    public GeometrySaver(TranslateDispatcher dispatcher, GeometryView view) {
        this.dispatcher = dispatcher;
        this.view = view;
    }


    /**
     * Fetches the server geometry for uid: the request runs on the io scheduler, results arrive on
     * the main thread, and errors pass through retryWhen with RetryWithDelay before reaching
     * onError. A failed response hides loading and shows its message; a successful one keeps
     * loading visible and hands the result to editGeometry, which hides it.
     */
    private void queryGeometry(String uid, PendingGeometry pending, SummaryRecord line, ExtendedRecord area) {
        view.showLoading();
        view.getApi().RxQuerMapGeometry(uid).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public void handleResult(ResAddMapGeometry response) {
                if (!response.isSuccess()) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                    return;
                }
                editGeometry(response.getResult(), pending, line, area);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showError(e);
            }

            @Override
            public void onNext(Object t) {
                handleResult((ResAddMapGeometry) t);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * geometryId comes from the path's timestamp, which saveGeometry requires to be positive.
     */
    private PendingGeometry toPending(DrawPath path) {
        String value = path.formatVertices();
        List points = new ArrayList(path.getLatLngs());
        return new PendingGeometry(path.getType(), path.getTimestamp(), value, points);
    }


    /**
     * Used as the dispatcher callback in saveArea: the vertex string goes into the area's comment
     * field before the view refreshes it.
     */
    public void applyAreaShape(ExtendedRecord area, PendingGeometry pending) {
        area.comment = pending.shape;
        view.updateArea(area);
    }

    /**
     * Line counterpart of applyAreaShape, storing the vertex string in host.
     */
    public void applyLineShape(SummaryRecord line, PendingGeometry pending) {
        line.host = pending.shape;
        view.updateLine(line);
    }


    /**
     * A null bean only hides loading, so neither the server nor the local record changes.
     * Otherwise the bean gets the new shape and is sent as an edit; whatever the response says,
     * the local record is saved afterwards, and its message is shown only on success. A type-1
     * pending with a line saves that line; any other case saves the area if one was passed.
     */
    public void editGeometry(MapGeometryBean data, PendingGeometry pending, SummaryRecord line, ExtendedRecord area) {
        if (data == null) {
            view.hideLoading();
            return;
        }
        data.setShape(pending.shape);
        view.getApi().RxEditMapGeometry(data).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public void handleResult(ResAddMapGeometry response) {
                view.hideLoading();
                if (pending.type == 1 && line != null) {
                    saveLine(line, pending);
                } else if (area != null) {
                    saveArea(area, pending);
                }
                if (response.isSuccess()) {
                    view.showMessage(response.getMessage());
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showError(e);
            }

            @Override
            public void onNext(Object t) {
                handleResult((ResAddMapGeometry) t);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * With a dispatcher, points are persisted first and the shape reaches the area only when the
     * dispatcher runs the callback; without one, the shape is applied immediately.
     */
    public void saveArea(ExtendedRecord area, PendingGeometry pending) {
        if (dispatcher != null) {
            dispatcher.savePoints(pending.type, pending.geometryId, pending.points, new java.lang.Runnable() {
                public void run() {
                    applyAreaShape(area, pending);
                }
            });
            return;
        }
        area.comment = pending.shape;
        view.updateArea(area);
    }

    /**
     * Paths without a positive timestamp are skipped because the timestamp is the geometry id used
     * for the record lookup. Type 1 goes to the line branch and every other type to the area
     * branch; a missing record ends the save with no message.
     */
    public void saveGeometry(DrawPath path) {
        if (path == null || path.getTimestamp() <= 0L) {
            return;
        }
        PendingGeometry pending = toPending(path);
        if (pending.type == 1) {
            SummaryRecord line = view.getLine(pending.geometryId);
            if (line == null) {
                return;
            }
            if (view.isOnline()) {
                queryGeometry(line.category, pending, line, null);
                return;
            }
            saveLine(line, pending);
            return;
        }
        ExtendedRecord area = view.getArea(pending.geometryId);
        if (area == null) {
            return;
        }
        // Weight is refreshed from computeArea before branching, so online and offline saves both
        // carry it; the area's tag serves as the query uid, as category does for lines.
        area.weight = path.computeArea();

        if (view.isOnline()) {
            queryGeometry(area.tag, pending, null, area);
            return;
        }
        saveArea(area, pending);
    }

    /**
     * Line counterpart of saveArea: with a dispatcher the shape is applied in its callback,
     * otherwise host is set at once.
     */
    public void saveLine(SummaryRecord line, PendingGeometry pending) {
        if (dispatcher != null) {
            dispatcher.savePoints(pending.type, pending.geometryId, pending.points, new java.lang.Runnable() {
                public void run() {
                    applyLineShape(line, pending);
                }
            });
            return;
        }
        line.host = pending.shape;
        view.updateLine(line);
    }
}
