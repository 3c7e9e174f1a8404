/*
 * Serializes GATT operations on one connection so that only the request at the head is in flight.
 * Adding to an empty queue sends at once; otherwise the request waits. The owner reports
 * completion through readRequestCompleted or writeRequestCompleted, which removes the matching
 * entry and sends the next one. setGatt must be given the live connection before anything can be
 * sent, and setting it does not itself start sending.
 */
package gr.welrelin.evotion.hearingAids;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import gr.welrelin.evotion.util.Log;

import java.util.LinkedList;

public class HARequestQueue {

    private LinkedList<HARequest> requests;
    private BluetoothGatt gatt;

    public HARequestQueue(){
        requests = new LinkedList<HARequest>();
        gatt = null;
    }

    public void setGatt(BluetoothGatt gatt){
        this.gatt = gatt;
    }

    public void requestRead(BluetoothGattCharacteristic characteristic){
        HARequest request = new HARequest(HARequest.Type.READ, characteristic);
        addToQueue(request);
    }

    public void requestWrite(BluetoothGattCharacteristic characteristic){
        HARequest request = new HARequest(HARequest.Type.WRITE, characteristic);
        addToQueue(request);
    }

    public void requestWatch(BluetoothGattCharacteristic characteristic){
        // Watch and unwatch use hasCallback false, so they complete as soon as notifications are
        // toggled.
        HARequest request = new HARequest(HARequest.Type.WATCH, characteristic, false);
        addToQueue(request);
    }

    public void requestUnwatch(BluetoothGattCharacteristic characteristic){
        HARequest request = new HARequest(HARequest.Type.UNWATCH, characteristic, false);
        addToQueue(request);
    }

    public void readRequestCompleted(BluetoothGattCharacteristic characteristic){
        // A fresh request is built only as a lookup key, because removal matches on characteristic
        // UUID and type, not on identity.
        HARequest request = new HARequest(HARequest.Type.READ, characteristic);
        requestCompleted(request);
    }

    public void writeRequestCompleted(BluetoothGattCharacteristic characteristic){
        HARequest request = new HARequest(HARequest.Type.WRITE, characteristic);
        requestCompleted(request);
    }

    public void requestCompleted(HARequest request){
        removeFromQueue(request);
        sendNextRequest();
    }

    /**
     * Drops pending work. A later completion for a cleared request finds no match and sends
     * nothing.
     */
    public void clearRequestQueue(){
        if(!requests.isEmpty()){
            requests.clear();
        }
    }

    private void addToQueue(HARequest request){
        if(requests.isEmpty()){
            requests.add(request);
            sendNextRequest();
        }else{
            requests.add(request);
        }
    }

    /**
     * Removes the first entry with the same UUID and type, which may not be the head. If none
     * matches, nothing changes.
     */
    private void removeFromQueue(HARequest request){//remove completed request
        int index = -1;
        for(int i=0; i<requests.size(); i++){
            HARequest req = requests.get(i);
            if(req.characteristic.getUuid().equals(request.characteristic.getUuid()) && req.type.equals(request.type)){
                index = i;
                Log.d("BLE","Remove from queue");
                break;
            }
        }
        if(index>-1){
            requests.remove(index);
        }
    }

    private void sendNextRequest(){
        // Without a gatt, requests stay queued.
        if(!requests.isEmpty() && gatt != null){
            HARequest request = requests.getFirst();
            if(request != null){
                boolean sent = true;
                if(request.type == HARequest.Type.READ){
                    sent = gatt.readCharacteristic(request.characteristic);
                }else if(request.type == HARequest.Type.WRITE){
                    sent = gatt.writeCharacteristic(request.characteristic);
                }else if(request.type == HARequest.Type.WATCH){
                    gatt.setCharacteristicNotification(request.characteristic, true);
                }else if(request.type == HARequest.Type.UNWATCH){
                    gatt.setCharacteristicNotification(request.characteristic, false);
                }
                // A refused read or write gets no callback, so it is done with too
                if(!request.hasCallback || !sent){
                    // This call is recursive, so a run of watch or unwatch requests is drained in
                    // one call chain, one stack frame per request.
                    requestCompleted(request);
                }
            }
        }
    }
}
