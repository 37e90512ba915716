package sts.game.client;

public final class R {

	private R() {
	}

	public static final class string {

		public static int app_name = 0x7f0c0001; 

		private string() {
		}
	}
}
