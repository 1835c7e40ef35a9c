/*
 * Pushes a moved point's new coordinates to the server geometry, then applies the same edit
 * locally through a SyncView that the caller supplies. sync first queries the geometry by the
 * point's guid and writes the given latitude and longitude into it. It then hands the geometry to
 * editGeometry, after which applyLocal saves the record and moves the marker. When remote sync is
 * disabled, only applyLocal runs. The missing-input, local-only, success, failure and error
 * branches each end with view.onFinish.
 */
package app.coordinate;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.RetryWithDelay;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;
import com.zalronex.coordinatemap.DataModel.model.Res.ResAddMapGeometry;

import app.circle.model.RoomPoint;
import app.map.MarkerItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class GeometrySyncer {
    /**
     * Callbacks the syncer needs from its host: API access, the remote switch, local persistence,
     * the marker update, user feedback and a completion signal.
     */
    public interface SyncView {
        BaseApi getApi();

        boolean isRemoteEnabled();

        void saveRecord(RoomPoint point);

        void applyLocalEdit(MarkerItem marker, LatLng position);

        void showMessage(String message);

        void showError(Throwable throwable);

        void onFinish();
    }

    private final SyncView view;

    public GeometrySyncer(SyncView view) {
        this.view = view;
    }

    /**
     * latitude and longitude are what gets written into the server geometry, while targetPosition
     * is where the local marker is moved; the code takes them separately and never checks them
     * against each other.
     */
    public void sync(RoomPoint point, MarkerItem marker, LatLng targetPosition, double latitude, double longitude) {

        // Missing input skips all work but still signals onFinish.
        if (point == null || marker == null || targetPosition == null) {
            view.onFinish();
            return;
        }
        // Local-only mode updates the record and the marker without any network call.
        if (!view.isRemoteEnabled()) {
            applyLocal(point, marker, targetPosition);
            view.onFinish();
            return;
        }
        // The geometry is fetched by the point's guid (its online geometry id). Network work runs on the io scheduler
        // and callbacks run on the main thread.
        view.getApi()
                .RxQuerMapGeometry(point.guid)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResAddMapGeometry>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResAddMapGeometry response) {

                        // On a failed query the server message is shown, and nothing is edited or
                        // saved locally.
                        if (response.isSuccess()) {

                            MapGeometryBean geometry =
                                    response.getResult();

                            // Only the coordinates are overwritten; every other field of the
                            // fetched geometry is sent back as it was received.
                            geometry.setLat(latitude);
                            geometry.setLng(longitude);

                            editGeometry(
                                    geometry,
                                    point,
                                    marker,
                                    targetPosition
                            );

                        } else {

                            view.showMessage(
                                    response.getMessage()
                            );
                            view.onFinish();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                        // A query error arriving here, after the retry stage, leaves the local
                        // point and marker unchanged.
                        view.showError(t);
                        view.onFinish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the geometry to the edit endpoint. Once a response arrives, it applies the local save
     * and marker move whether or not the server reported success; the server message is shown only
     * on success. Only a stream error skips the local edit.
     */
    public void editGeometry(
            MapGeometryBean geometry,
            RoomPoint point,
            MarkerItem marker,
            LatLng targetPosition
    ) {

        geometry.setShape("");

        view.getApi()
                .RxEditMapGeometry(geometry)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResAddMapGeometry>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResAddMapGeometry response) {

                        if (response.isSuccess()) {
                            view.showMessage(response.getMessage());
                        }

                        applyLocal(point, marker, targetPosition);
                        view.onFinish();
                    }

                    @Override
                    public void onError(Throwable t) {

                        view.showError(t);
                        view.onFinish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Saves the point record before moving the marker. Used both in local-only mode and after the
     * remote edit responds.
     */
    public void applyLocal(RoomPoint point, MarkerItem marker, LatLng targetPosition) {
        view.saveRecord(point);
        view.applyLocalEdit(marker, targetPosition);
    }
}
