package com.u3d.unitysplashactivity.localization;

/** App localization string res id definition class */
public final class R {
    private R() { }

    public static final class string {
        private string() { }
        // 通知信息相关

        // 订单交易
        public static final int shl_nft_tradeorder_title = 0x7f1201ca;
        public static final int shl_nft_tradeorder_msg = 0x7f1201c9;

        // 交易
        public static final int shl_nft_traderequest_title = 0x7f1201cc;
        public static final int shl_nft_traderequest_msg = 0x7f1201cb;

        // 系统更新
        public static final int shl_nft_update_title = 0x7f1201d0;
        public static final int shl_nft_update_msg = 0x7f1201cf;
        // 新活动开始
        public static final int shl_nft_eventstart_title = 0x7f12019c;
        // 活动结束
        public static final int shl_nft_eventend_title = 0x7f12019b;
        // 节日开始
        public static final int shl_nft_holidaystart_msg = 0x7f1201b0;
        // 节日结束
        public static final int shl_nft_holidayend_msg = 0x7f1201af;

        // 五连任务提示，五连任务已完成待领取
        public static final int shl_nft_quest_title = 0x7f1201b6;
        public static final int shl_nft_quest_msg = 0x7f1201b5;

        // 定制桌未卖完
        public static final int shl_nft_customerend_msg = 0x7f120198;
        // 定制桌开启
        public static final int shl_nft_specialcustomerstart_msg = 0x7f1201c6;

        // LTR任务提醒
        public static final int shl_nft_retention_title = 0x7f1201c0;
        public static final int shl_nft_retention_msg1 = 0x7f1201b9;
        public static final int shl_nft_retention_msg2 = 0x7f1201ba;
        public static final int shl_nft_retention_msg3 = 0x7f1201bb;
        public static final int shl_nft_retention_msg4 = 0x7f1201bc;
        public static final int shl_nft_retention_msg5 = 0x7f1201bd;
        public static final int shl_nft_retention_msg6 = 0x7f1201be;
        public static final int shl_nft_retention_msg7 = 0x7f1201bf;

        // 任务提醒
        public static final int shl_nft_task_title = 0x7f1201c8;
        public static final int shl_nft_task_msg = 0x7f1201c7;

        // 签到提醒
        public static final int shl_nft_dailylogin_title = 0x7f12019a;
        public static final int shl_nft_dailylogin_msg = 0x7f120199;

        // 新班次开始
        public static final int shl_nft_raidstart_msg = 0x7f1201b8;
        // 班次结束
        public static final int shl_nft_raidend_msg = 0x7f1201b7;

        // 钻石就绪
        public static final int shl_nft_gemfountains_title = 0x7f1201a2;
        public static final int shl_nft_gemfountains_msg = 0x7f1201a1;

        // 公会任务
        public static final int shl_nft_guildtask_title = 0x7f1201ac;
        public static final int shl_nft_guildtask_msg = 0x7f1201ab;

        // 公会BUFF
        public static final int shl_nft_guildbuff_title = 0x7f1201a6;
        public static final int shl_nft_guildbuff_msg = 0x7f1201a5;
        // 公会赠送
        public static final int shl_nft_guildgift_title = 0x7f1201a8;
        public static final int shl_nft_guildgift_msg = 0x7f1201a7;
        // 公会帮助
        public static final int shl_nft_guildhelp_title = 0x7f1201aa;
        public static final int shl_nft_guildhelp_msg = 0x7f1201a9;
        // 公会申请
        public static final int shl_nft_guildapp_title = 0x7f1201a4;
        public static final int shl_nft_guildapp_msg = 0x7f1201a3;

        // 转换
        public static final int shl_nft_transmute_title = 0x7f1201ce;
        public static final int shl_nft_transmute_msg = 0x7f1201cd;
        // Legendary
        public static final int shl_nft_legendary_title= 0x7f1201b2;
        public static final int shl_nft_legendary_msg= 0x7f1201b1;
        // 融合
        public static final int shl_nft_fusion_title = 0x7f1201a0;
        public static final int shl_nft_fusion_msg = 0x7f12019f;
        // 免费奖励
        public static final int shl_nft_freereward_title = 0x7f12019e;
        public static final int shl_nft_freereward_msg= 0x7f12019d;
        // 免费幸运转轮, 转盘
        public static final int shl_nft_magicwheel_title = 0x7f1201b4;
        public static final int shl_nft_magicwheel_msg = 0x7f1201b3;
        // 英雄
        public static final int shl_nft_hero_title = 0x7f1201ae;
        public static final int shl_nft_hero_msg = 0x7f1201ad;
        // 升级
        public static final int shl_nft_upgrade_title = 0x7f1201d2;
        public static final int shl_nft_upgrade_msg = 0x7f1201d1;


        // craft提醒
        public static final int shl_ntf_craft_title = 0x7f1201d7;
        public static final int shl_ntf_craft_msg = 0x7f1201d6;
        // 自動行為, 啟動自動行為
        public static final int shl_nft_autopve_title = 0x7f120195;
        public static final int shl_nft_autopve_msg = 0x7f120194;
        // 自動行為 , 自動煉製
        public static final int shl_nft_autocraft_title = 0x7f120193;
        public static final int shl_nft_autocraft_msg = 0x7f120192;
        // 生產中所有物件已就緒
        public static final int shl_nft_craftidle_title = 0x7f120197;
        public static final int shl_nft_craftidle_msg = 0x7f120196;
        // 工人
        public static final int shl_nft_worker_title = 0x7f1201d4;
        public static final int shl_nft_worker_msg = 0x7f1201d3;
        // 在線獎勵
        public static final int shl_nft_reward_title= 0x7f1201c2;
        public static final int shl_nft_reward_msg= 0x7f1201c1;
        // 扩张店铺
        public static final int shl_nft_shopexpand_msg = 0x7f1201c5;
        // 工房扩张
        public static final int shl_nft_workshopexpand_msg = 0x7f1201d5;
        public static final int shl_nft_royaldecreestart_msg = 0x7f1201c4;
        public static final int shl_nft_royaldecreeend_msg = 0x7f1201c3;
        public static final int shl_nft_10xnpc_title = 0x7f120191;
        public static final int shl_nft_10xnpc_msg = 0x7f120190;
    }
}
