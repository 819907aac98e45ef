/*
 * Unchangeable board summary with an id, a title and hidden and shared flags, built either from
 * server JSON models or from a Parcel. getUsersBoards maps the JSON list, and the Parcelable
 * methods let these objects pass between Android components.
 */
package pl.jaldaria.ui.board.mini;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.board.mini.MiniBoardJsonModel;

public class MiniBoardModel implements Parcelable {
	public final long id;
	public final String title;
	public final boolean hidden;
    public final boolean shared;

	private MiniBoardModel(long id, String title, boolean hidden, boolean shared) {
		this.id = id;
		this.title = title;
		this.hidden = hidden;
        this.shared = shared;
	}

	/**
	 * Keeps the input order; a JSON hidden or shared value counts as true only when it equals 1,
	 * so any other value becomes false.
	 */
	public static ArrayList<MiniBoardModel> getUsersBoards(List<MiniBoardJsonModel> miniBoardJsonModelList) {
		ArrayList<MiniBoardModel> miniBoardModels = new ArrayList<MiniBoardModel>();
		for(MiniBoardJsonModel miniBoardJsonModel : miniBoardJsonModelList)
			miniBoardModels.add(
					new MiniBoardModel(miniBoardJsonModel.id, miniBoardJsonModel.title,
							miniBoardJsonModel.hidden == 1,
                            miniBoardJsonModel.shared == 1));

		return miniBoardModels;
	}

	public static Creator<MiniBoardModel> CREATOR = new Creator<MiniBoardModel>() {
		@Override
		public MiniBoardModel createFromParcel(Parcel source) {
			return new MiniBoardModel(source);
		}

		@Override
		public MiniBoardModel[] newArray(int size) {
			return new MiniBoardModel[size];
		}
	};

	/**
	 * Fields are read in the same order writeToParcel writes them: title, id, then the two flags
	 * as bytes, with any non-zero byte read as true. Changing one side without the other would mix
	 * up the fields.
	 */
	private MiniBoardModel(Parcel in) {
		this.title = in.readString();
		this.id = in.readLong();
		this.hidden = in.readByte() != 0;
        this.shared = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeLong(id);
		dest.writeByte(hidden ? (byte)1 : (byte)0);
		dest.writeByte(shared ? (byte)1 : (byte)0);
	}
}
