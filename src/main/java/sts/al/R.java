package sts.al;

public final class R
//======================================================================================================================================================
{
	private R() { }

	public static final class drawable
	//--------------------------------------------------------------------------------------------------------------------------------------------
	{
		private drawable() { }

		public static int close = 2131099648;
		public static int enter = 2131099668;
		public static int notification_bw = 2131099684;
		public static int text_input_enter = 2131099691;
	}

	public static final class id
	//--------------------------------------------------------------------------------------------------------------------------------------------
	{
		private id() { }

		public static int notification_content = 2131165245;
		public static int notification_icon = 2131165246;
		public static int notification_title = 2131165249;
		public static int render = 2131165250;
		public static int text_input = 2131165273;
		public static int text_input_enter = 2131165274;
		public static int text_input_layout = 2131165275;
	}

	public static final class layout
	//--------------------------------------------------------------------------------------------------------------------------------------------
	{
		private layout() { }

		public static int main = 2131296259;
		public static int notification = 2131296260;
	}

	public static final class mipmap
	//--------------------------------------------------------------------------------------------------------------------------------------------
	{
		private mipmap() { }

		public static int icon = 2131361792;
		public static int icon_bg = 2131361793;
		public static int icon_fg = 2131361794;
	}

	public static final class string
	//--------------------------------------------------------------------------------------------------------------------------------------------
	{
		private string() { }

		public static int app_name = 2131492865;
		public static int app_name_short = 2131492866;
		public static int default_web_client_id = 2131492892;
		public static int firebase_database_url = 2131492894;
		public static int gcm_defaultSenderId = 2131492895;
		public static int google_api_key = 2131492896;
		public static int google_app_id = 2131492897;
		public static int google_crash_reporting_api_key = 2131492898;
		public static int google_storage_bucket = 2131492899;
		public static int notification_channel_description = 2131492900;
		public static int notification_channel_name = 2131492901;
		public static int notification_stack_format_string = 2131492902;
		public static int project_id = 2131492903;
		public static int test_app_name = 2131492905;
		public static int test_app_name_short = 2131492906;
		public static int text_input_enter = 2131492907;
		public static int xperiaplayoptimized_content = 2131492908;
	}
}
